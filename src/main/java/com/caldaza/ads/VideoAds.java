/*
 * Prepares a video ad with ExoPlayer and plays it in a full-screen dialog. The constructor
 * registers the instance as Ads.callbackVideoAds. loadDataAds marks the ad LOADING only on a fast
 * connection, and onSetupAds builds a player for the ad's 240p URL and prepares it. When the
 * player reaches STATE_READY the ad becomes LOADED and the static OnLoadedVideo hook is told.
 * show() then opens a VideoDialog with the ad data and hands the player to the static PlayVideo
 * hook. Those two hooks are static, so they are shared by every instance and must be set through
 * setOnLoad and setCallback before those events occur.
 */
package com.caldaza.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.caldaza.ads.dialogs.VideoDialog;
import com.caldaza.ads.models.MAdNew;
import com.caldaza.ads.utils.Connectivity;

public class VideoAds extends AbstractAd implements CallbackVideoAds {
    private static final String TAG = VideoAds.class.getSimpleName();
    /**
     * Replaced on each setup; the instance current at show time is the one handed to playVideo.
     */
    private SimpleExoPlayer player;
    private Activity activity;
    private DefaultTrackSelector trackSelector;
    /**
     * Ad data from the latest setup, passed to the dialog in doShow.
     */
    private MAdNew mAd;
    private Dialog dialog;

    public VideoAds(Activity activity) {
        super();
        this.activity = activity;
        // As a static slot, the most recently constructed VideoAds receives the setup callbacks.
        Ads.callbackVideoAds = this;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void show() {
        try {
            Log.d(TAG, "show ads");
            // Offline always reports 100, even for a loaded ad; a call made while the ad is not
            // loaded or is already showing does nothing silently.
            if (!Connectivity.isNetworkAvailable(activity)) {
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(100, "please check your network!");
                }
            } else if (isLoaded() && !isShowing()) {
                // Do show video ads
                doShow();
            }
        } catch (Exception e) {
            // Exceptions from building or showing the dialog end here as code 103.
            e.printStackTrace();
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(103, "Ad load failed!");
            }
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    protected void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void doShow() {
        // A new full-screen dialog with no title bar is built on every show.
        dialog = new VideoDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ((VideoDialog) dialog).setData(mAd);
        // Disallow click on outside
        dialog.setCancelable(false);

        if (dialog == null) {
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(101, "Ad load failed!");
            }
        } else {
            // Listeners are attached before dialog.show() so the open event of this showing is
            // reported.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            });
            dialog.show();
            // Called without a null check, so setCallback must have run before any show.
            playVideo.callback(player);
        }
    }

    @Override
    public void loadDataAds() {
        Log.i(TAG, "loadAd");
        // A connection that is up but not fast counts as an error with code 100; a repeat call
        // while loading just sets LOADING again.
        if (Connectivity.isConnectedFast(activity)) {
            try {
                adStatus = Status.LOADING;

            } catch (Exception e) {
                e.printStackTrace();
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(100, "Connection error");
                }
            }
        } else {
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(100, "Connection error");
            }
        }
    }

    @Override
    public void loadDataErrorAds(String error) {
        // The given error text is not used; the message is always "Connection error".
        adStatus = Status.ERROR;
        if (adListener != null) {
            adListener.onAdLoadedError(100, "Connection error");
        }
    }

    @Override
    public void onSetupAds(MAdNew mAdNew) {
        try {
            mAd = mAdNew;
            // Each setup builds a new track selector and player; a previous player is released
            // here unless its ad is on screen, whose dialog releases it when it closes.
            if (player != null && !isShowing()) {
                player.release();
            }
            trackSelector = new DefaultTrackSelector();
            // Building upon the selector's own parameters leaves track selection at its defaults.
            DefaultTrackSelector.Parameters defaultTrackParam = trackSelector.buildUponParameters().build();
            trackSelector.setParameters(defaultTrackParam);
            player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector);
            DefaultDataSourceFactory fac = new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, "ADS"));
            // Only the 240p rendition is played; a missing video entry throws and ends in the
            // catch below with code 100.
            String url = mAd.getVideo().get240p();
            MediaSource videoSourcePath = new ExtractorMediaSource.Factory(fac).createMediaSource(Uri.parse(url));
            player.prepare(videoSourcePath);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // READY can be reached again after rebuffering, so LOADED, onVideoLoaded and
                    // the toast can repeat; onLoadedVideo must be set, as it is called without a
                    // null check.
                    if (playbackState == Player.STATE_READY) {
                        adStatus = Status.LOADED;
                        onLoadedVideo.onVideoLoaded();
                        Toast.makeText(activity, "Loaded", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Playback errors, including those after the ad is shown, set ERROR and report
                    // 103.
                    adStatus = Status.ERROR;
                    if (adListener != null) {
                        adListener.onAdLoadedError(103, "Ad load failed!");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            adStatus = Status.ERROR;
            if (adListener != null) {
                // The exception message, possibly null, is forwarded with code 100.
                adListener.onAdLoadedError(100, e.getMessage());
            }
        }
    }

    /**
     * Static, so one hook serves every instance and the last call to setOnLoad wins.
     */
    static OnLoadedVideo onLoadedVideo;

    public static void setOnLoad(OnLoadedVideo onLoadedVideo) {
        VideoAds.onLoadedVideo = onLoadedVideo;
    }

    public interface OnLoadedVideo {
        void onVideoLoaded();
    }

    /**
     * Static like onLoadedVideo; doShow passes it the player of the most recent setup.
     */
    static PlayVideo playVideo;

    public static void setCallback(PlayVideo playVideo) {
        VideoAds.playVideo = playVideo;
    }

    public interface PlayVideo {
        void callback(Player player);
    }
}
