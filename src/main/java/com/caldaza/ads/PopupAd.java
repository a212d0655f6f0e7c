/*
 * Downloads the images of a popup ad and shows them in a dialog once every image has arrived. The
 * constructor registers the instance as Ads.callbackPopupAds, so setup and error results reach
 * onSetupAds and loadDataErrorAds. loadDataAds only marks the ad LOADING. onSetupAds stores the
 * model and fetches each image as bytes through Glide, moving the status to PARTIAL_LOADED and
 * then LOADED. show() then builds a Type_1_3_Dialog and forwards its open and close events to
 * adListener. The inherited adStatus and adListener are shared by all these paths, and show()
 * reports error 101 until onSetupAds has supplied a model.
 */
package com.caldaza.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldaza.ads.dialogs.Type_1_3_Dialog;
import com.caldaza.ads.models.MAdNew;
import com.caldaza.ads.utils.Connectivity;
import com.caldaza.ads.utils.DeviceUtils;
import com.caldaza.ads.utils.GifUtils;
import com.caldaza.ads.utils.Utils;
import com.caldaza.ads.views.GifImageView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupAd extends AbstractAd implements CallbackPopupAds {
    private static final String TAG = PopupAd.class.getSimpleName();

    /**
     * Created anew on each show; null before the first show, which isShowing and close both allow
     * for.
     */
    private Dialog dialog;
    private Activity activity;
    /**
     * Set by onSetupAds; banner callbacks compare against it by reference to tell whether they
     * belong to the current setup.
     */
    private MAdNew model;
    /**
     * Number of images of the current model whose bytes have arrived; compared with the image
     * count to decide LOADED.
     */
    private int countLoadedBanners;

    public PopupAd(Activity context) {
        super();
        this.activity = context;
        // Assigning a static slot means the most recently constructed PopupAd is the one that
        // receives setup callbacks.
        Ads.callbackPopupAds = this;
        // Save mar resolution
        DeviceUtils.saveMarResolution(activity);
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void show() {
        // Checks run in order: network, then model, then loaded and not showing; a call that
        // passes the first two but is not loaded, or is already showing, does nothing and reports
        // nothing.
        try {
            if (!Connectivity.isNetworkAvailable(activity)) {
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(100, "please check your network!");
                }
            } else if (model == null) {
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(101, "Double loaded , again!!");
                }
            } else if (this.isLoaded() && !this.isShowing()) {
                // Do show popup ads
                this.doShow();
            }
        } catch (Exception e) {
            // Any exception here, including one from building or showing the dialog, is reported
            // as code 103.
            e.printStackTrace();
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(103, "Ad load failed!");
            }
        }
    }

    @Override
    protected boolean isShowing() {
        // False before the first show and after the dialog is dismissed.
        return dialog != null && dialog.isShowing();
    }

    @Override
    protected void close() {
        // Does nothing before the first show; a dismiss fires the dismiss listener, so onAdClosed
        // is reported.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void doShow() {
        // The model handed over holds the banner bytes stored by onSetupAds.
        dialog = new Type_1_3_Dialog(activity, model, adListener);
        if (dialog == null) {
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(101, "Ad load failed!");
            }
        } else {

            // Both listeners are attached before dialog.show() so the open event of this showing
            // is caught.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                }
            });
            // Fires for every dismissal, whether from close() or from the dialog itself.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    void loadBytesToGifImageView(Activity activity, byte[] data, GifImageView gifImageView) {
        // Non-GIF data is decoded to a bitmap and scaled to the size Utils computes for this
        // activity, with scale[0] as width and scale[1] as height; GIF data goes to the view as
        // raw bytes and is animated.
        if (!GifUtils.isGif(data)) {
            Bitmap bm = Utils.getBitmapfromBytes(data);
            float[] scale = Utils.getProperSizeForIntertitialImage(activity, bm);
            // The float sizes are truncated by the cast, so a computed width of 719.8 becomes 719.
            bm = Bitmap.createScaledBitmap(bm, (int) scale[0], (int) scale[1], true);
            gifImageView.setImageBitmap(bm);
        } else {
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
        }
    }

    private Callback<ResponseBody> mResultListener = new Callback<ResponseBody>() {
        private String jsonStr;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A failed request puts the ad in ERROR and forwards the throwable's message, which
            // can be null, under code 101.
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(101, t.getMessage());
            }
        }
    };

    @Override
    public void loadDataAds() {
        Log.i(TAG, "loadAd");

        // A load already in progress is reported as a connection error, code 100, rather than
        // starting a second one; it stays LOADING so its banners still load.
        if (isLoading() || !Connectivity.isNetworkAvailable(activity)) {
            // Offline with no load running switches to ERROR; when a load is running and the
            // network is also down, the status stays LOADING.
            if (!isLoading()) {
                adStatus = Status.ERROR;
            }
            if (adListener != null) {
                adListener.onAdLoadedError(100, "Connection error");
            }
            return;
        }
        try {
            // Only the status changes here; the model itself comes in through onSetupAds.
            adStatus = Status.LOADING;
        } catch (Exception e) {
            e.printStackTrace();
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(100, "Connection error");
            }
        }
    }

    @Override
    public void loadDataErrorAds(String error) {
        // The given text is appended to the message, so "timeout" is reported as "Connection
        // error: timeout".
        adStatus = Status.ERROR;
        if (adListener != null) {
            adListener.onAdLoadedError(100, "Connection error: " + error);
        }
    }

    @Override
    public void onSetupAds(final MAdNew model) {
        try {
            this.model = model;
            // The counter is reset on every setup, and banners of a previous model that arrive late
            // are dropped, so they do not count toward the new one.
            countLoadedBanners = 0;
            // The loop stops starting downloads once the status is ERROR; an empty image list
            // starts none, so neither onAdLoaded nor an error is reported.
            for (int i = 0; i < this.model.getImage().size() && adStatus != Status.ERROR; i++) {
                final MAdNew.Image adItem = this.model.getImage().get(i);
                String bannerUrl = adItem.getImgSource();
                // Load each banner as raw bytes; the ad counts as loaded once every banner is in
                Glide.with(activity)
                        .as(byte[].class)
                        .load(bannerUrl)
                        .into(new SimpleTarget<byte[]>() {
                            @Override
                            public void onResourceReady(@NonNull byte[] imageBytesData, @Nullable Transition<? super byte[]> transition) {
                                if (model != PopupAd.this.model) {
                                    return;
                                }

                                // A null and an empty byte array are treated alike: ERROR with
                                // code 103.
                                if (imageBytesData == null) {
                                    adStatus = Status.ERROR;
                                    if (adListener != null) {
                                        adListener.onAdLoadedError(103, "Ad load failed!");
                                    }
                                } else if (imageBytesData.length <= 0) {
                                    adStatus = Status.ERROR;
                                    if (adListener != null) {
                                        adListener.onAdLoadedError(103, "Ad load failed!");
                                    }
                                } else {
                                    // The bytes are kept on the model's image item, where the
                                    // dialog built in doShow can reach them.
                                    adItem.setBannerData(imageBytesData);

                                    countLoadedBanners++;
                                    // With three images, the first and second arrivals set
                                    // PARTIAL_LOADED with counts 1 and 2, and the third makes the
                                    // count 3, equal to the size, so LOADED is set and onAdLoaded
                                    // is called once.
                                    if (countLoadedBanners == PopupAd.this.model.getImage().size()) {
                                        adStatus = Status.LOADED;
                                        if (adListener != null) {
                                            adListener.onAdLoaded();
                                        }
                                    } else if (countLoadedBanners >= 1) {
                                        adStatus = Status.PARTIAL_LOADED;
                                    }
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A single failed banner marks the whole ad ERROR with code 103.
                                adStatus = Status.ERROR;
                                if (adListener != null) {
                                    adListener.onAdLoadedError(103, "Ad load failed!");
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // A null model or image list throws inside the loop and is reported as 101 with the
            // exception's message.
            adStatus = Status.ERROR;
            if (adListener != null) {
                adListener.onAdLoadedError(101, e.getMessage());
            }
        }
    }
}
