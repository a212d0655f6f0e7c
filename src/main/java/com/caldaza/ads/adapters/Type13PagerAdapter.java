/*
 * Supplies the pages of a ViewPager of banner images for a Type_1_3_Dialog. Each page inflates a
 * layout and loads the item's banner bytes into a MobImageView through GifUtils. A click on the
 * banner opens the item's link, tells the AdListener and dismisses the dialog. The adapter keeps
 * the same list it was given, and pages are added to and removed from the container as the pager
 * asks.
 */
package com.caldaza.ads.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldaza.ads.AdListener;
import com.caldaza.ads.R;
import com.caldaza.ads.dialogs.BaseDialog;
import com.caldaza.ads.dialogs.Type_1_3_Dialog;
import com.caldaza.ads.models.MAdNew;
import com.caldaza.ads.utils.GifUtils;
import com.caldaza.ads.utils.LogUtils;
import com.caldaza.ads.views.MobImageView;

import java.util.List;

public class Type13PagerAdapter extends PagerAdapter {
    private final String TAG = Type13PagerAdapter.class.getSimpleName();

    private Activity activity;
    private List<MAdNew.Image> adsItem;
    private boolean isEncrypted;
    private Type_1_3_Dialog dialog;
    AdListener adListener;

    /**
     * The dialog must be a Type_1_3_Dialog, or the cast throws ClassCastException. The activity
     * taken from it is used for inflation and for starting the link intent.
     */
    public Type13PagerAdapter(List<MAdNew.Image> listItem, boolean isEncrypted, BaseDialog dialog, AdListener adListener) {
        this.adsItem = listItem;
        this.isEncrypted = isEncrypted;
        this.dialog = (Type_1_3_Dialog) dialog;
        this.adListener = adListener;
        activity = dialog.getActivity();
    }

    @Override
    public int getCount() {
        return adsItem.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, which instantiateItem returns as the page object.
        return view == object;
    }


    //get item view and bind data
    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with no parent because the view is added to the container by hand below.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_type_1_to_4, null);

        MobImageView bannerImage = (MobImageView) view.findViewById(R.id.image_type_1_to_4);

        //bind data
        final MAdNew.Image adItem = adsItem.get(position);
        if (adItem != null) {
            byte[] bytes = adItem.getBannerData();
            GifUtils.loadBytesToGifImage(activity, bytes, bannerImage, true);

            bannerImage.setViewListener(new MobImageView.ImageViewListener() {
                @Override
                public void onLongPress(View view) {

                }

                @Override
                public void onClick(View v) {
                    LogUtils.log(activity, TAG, "banner image click");
                    // Opens the item link in whatever app handles ACTION_VIEW; a null link or one
                    // that no activity resolves opens nothing, and the click still counts.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.getLink()));
                        activity.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onClickBanners is passed 1 on every click, whatever the page position.
                    adListener.onClickBanners(1);
                    dialog.dismiss();
                }

                @Override
                public void onScroll() {

                }

                @Override
                public void onHold() {

                }

                @Override
                public void onHoldRelease() {

                }
            });
            // Names each page after its position, such as banner-view-2 for the third page.
            String tag = "banner-view-" + position;
            Log.d("TAG for view", tag);
            view.setTag(tag);
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
