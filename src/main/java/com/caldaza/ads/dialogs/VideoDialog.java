/*
 * Plays a video ad in a dialog and controls when the user may close it. After setData supplies the
 * ad model, onCreate registers callback with VideoAds. When a Player arrives there, the dialog
 * fills the optional footer, attaches the player to the view and starts playback. It also animates
 * the progress bar over the video's duration and applies the close rule named by the model. When
 * playback ends, the video is swapped for the ad's first image and the close area is shown; onStop
 * releases the player and cancels any close timer.
 */
package com.caldaza.ads.dialogs;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.caldaza.ads.R;
import com.caldaza.ads.VideoAds;
import com.caldaza.ads.models.MAdNew;
import com.caldaza.ads.utils.DeviceUtils;

public class VideoDialog extends Dialog implements VideoAds.PlayVideo{
    private static final String TAG = VideoDialog.class.getSimpleName();
    /**
     * Set only by the two-argument constructor; the code here uses getContext() instead.
     */
    private Context mContext;
    private PlayerView playerView;
    private Player exoPlayer;
    private DefaultTrackSelector trackSelector;
    private ImageView imgVideo, imageClose, imageIconGame;
    private Button btnCountTime, btnDownloadGame;
    private TextView txtTimeClose, txtNameGame;
    private RelativeLayout rlClose;
    private ProgressBar progressBar;
    private int progressStatus = 0;
    private RatingBar rateStar;
    private MAdNew mAdNew;
    private LinearLayout llFooter;
    /**
     * Kept so onStop can cancel a countdown still running when the dialog goes away.
     */
    private CountDownTimer closeTimer;



    public VideoDialog(@NonNull Context context) {
        super(context);
    }

    public VideoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected VideoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_ads);
        // callback reads mAdNew and the views found by init, so setData has to be called before a
        // player is delivered.
        VideoAds.setCallback(this::callback);
        init();
        handleEvent();

    }

    private void init() {
        playerView = findViewById(R.id.player_view);
        imageClose = findViewById(R.id.img_close);
        imageIconGame = findViewById(R.id.image_icon);
        imgVideo = findViewById(R.id.img_video);
        btnCountTime = findViewById(R.id.btn_count_time);
        btnDownloadGame = findViewById(R.id.btn_download_game);
        rateStar = findViewById(R.id.rate_star);
        txtNameGame = findViewById(R.id.txt_game_name_bottom);
        txtTimeClose = findViewById(R.id.tv_close);
        rlClose = findViewById(R.id.rl_close);
        progressBar = findViewById(R.id.progressbar_video);
        llFooter = findViewById(R.id.ll_footer);
    }

    /**---------------HANDLE EVENT--------------------*/

    private void handleEvent(){

        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on the close area do nothing until the close icon is visible, which the
                // close rule, a playback error or the end of playback decides.
                if (imageClose.getVisibility() == View.VISIBLE) {
                    // dismiss() runs onStop, which releases the player.
                    progressBar.setVisibility(View.GONE);
                    dismiss();
                }
            }
        });

        btnDownloadGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer must not be null, even when it is disabled. A link that no app opens
                // opens nothing.
                try {
                    // The link is null-checked first so Uri.parse is never handed null.
                    if (mAdNew.getFooter().getInstallLink() != null)
                        getContext().startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(mAdNew.getFooter().getInstallLink())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * The animation starts on the first global layout pass, and the listener removes itself there
     * so it starts only once. Below Jelly Bean only the older removeGlobalOnLayoutListener name
     * exists.
     */
    private void setUpObserver(final int max){
        this.progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        startAnimation(max);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    }
                }
        );
    }

    private void startAnimation(int max){
        // max is the video duration in milliseconds and also the animation length, so progress
        // counts milliseconds in real time, e.g. a 15000 ms video fills the bar in 15 s. Pauses in
        // playback do not pause the bar.
        progressBar.setMax(max);
        ValueAnimator animator = ValueAnimator.ofInt(0, max);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(0);
        animator.setDuration(max);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
           @Override
           public void onAnimationUpdate(ValueAnimator valueAnimator) {
               int animatedValue = (int) valueAnimator.getAnimatedValue();
               progressBar.setProgress(animatedValue);
           }
       });
        animator.start();
    }



    /**---------------OVERRIDE CALLBACK--------------------*/

    @Override
    public void callback(Player player) {
        //footer
        switch (mAdNew.getFooter().getEnable()){
            // Enable 0 hides the footer and 1 fills it from the model; any other value leaves the
            // footer as the layout has it. getFooter must not return null here.
            case 0:
                llFooter.setVisibility(View.GONE);
                break;
            case 1:
                llFooter.setVisibility(View.VISIBLE);
                rateStar.setNumStars(5);
                // The bar always has 5 stars, and intValue drops any fraction of the rating, e.g.
                // 4.7 becomes 4.
                rateStar.setRating(mAdNew.getFooter().getStars().intValue());
                Glide.with(getContext()).load(mAdNew.getFooter().getLogo()).into(imageIconGame);
                txtNameGame.setText(mAdNew.getFooter().getTitle());
                break;
        }

        exoPlayer = player;

        // Landscape uses zoom resize, filling the view by cropping the video; portrait keeps the
        // view's default resize mode.
        if (DeviceUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
        playerView.setUseController(false);
        // Playback starts from the default position and begins as soon as the player is ready.
        exoPlayer.seekToDefaultPosition();
        exoPlayer.setPlayWhenReady(true);

        playerView.setPlayer(exoPlayer);

        //add observer progressbar
        setUpObserver((int)exoPlayer.getDuration());

        exoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On end, the first image replaces the video when the list has one and its source
                // is non-null. The close area is shown here if a close rule had hidden it.
                if (playbackState == Player.STATE_ENDED) {
                    playerView.setVisibility(View.GONE);
                    imgVideo.setVisibility(View.VISIBLE);
                    if (mAdNew.getImage().size() > 0) {
                        String urlImage = mAdNew.getImage().get(0).getImgSource();
                        if (urlImage != null) {
                            Glide.with(getContext()).load(urlImage).into(imgVideo);
                        }
                    }
                    if (rlClose.getVisibility() == View.GONE) {
                        rlClose.setVisibility(View.VISIBLE);
                        imageClose.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A video that fails can no longer end, so the close area is shown now.
                rlClose.setVisibility(View.VISIBLE);
                imageClose.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


        handleTypeVideo(player);
    }

    private void handleTypeVideo(Player player) {
        String type = mAdNew.getClose().getType();
        // A type matching none of the cases changes nothing. A null type makes the String switch
        // throw NullPointerException.
        switch (type) {
            case "IMMEDIATE":
                imageClose.setVisibility(View.VISIBLE);
                break;

            case "COUNTDOWN":
                final int numberSecond = mAdNew.getClose().getNumberSecond();
                // countdown only when the video is longer than the close delay
                if (player.getDuration() / 1000 > numberSecond) {
                    // The duration is compared in whole seconds, e.g. a 30000 ms video with a 5 s
                    // delay takes this branch since 30 > 5, while a 4000 ms video does not, since
                    // 4 is not above 5.
                    txtTimeClose.setVisibility(View.VISIBLE);
                    // The timer runs one second past the delay, e.g. 6000 ms for a 5 s delay. It
                    // ticks every second, showing the whole seconds left rounded down, and then
                    // reveals the close icon.
                    closeTimer = new CountDownTimer((numberSecond + 1) * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            txtTimeClose.setText(String.valueOf(millisUntilFinished / 1000));
                        }

                        public void onFinish() {
                            txtTimeClose.setVisibility(View.GONE);
                            imageClose.setVisibility(View.VISIBLE);
                        }
                    }.start();
                } else {

                    // When the video is no longer than the delay, the whole close area stays
                    // hidden for the video's duration and then appears with its icon.
                    rlClose.setVisibility(View.GONE);
                    closeTimer = new CountDownTimer(player.getDuration(), 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            rlClose.setVisibility(View.VISIBLE);
                            imageClose.setVisibility(View.VISIBLE);
                        }
                    }.start();
                }
                break;

            case "VIDEO_TIME_UP":
                // The close area stays hidden until playback ends or fails, and the player
                // listener shows it in either case.
                rlClose.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Runs on every dismiss: the player stops and the close countdown, if any, ends with it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        if (closeTimer != null) {
            closeTimer.cancel();
        }
    }

    public void setData(MAdNew mAd){
        // Must be called before a player reaches callback, which reads the footer, the close rule
        // and the images from this model.
        this.mAdNew = mAd;
    }


}
