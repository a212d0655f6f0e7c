/*
 * Shows a dialog whose content is an auto-scrolling pager of banner images, with page indicators,
 * a close button and touch handling on the root view. onCreate reads the images from the model
 * given to BaseDialog. It hands them, with this dialog and the AdListener, to a Type13PagerAdapter
 * and starts auto-scroll. A callback passed to UpdateViewUtils then resizes the pager to fit the
 * first banner plus padding. Banner clicks in the adapter dismiss this dialog.
 */
package com.caldaza.ads.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.caldaza.ads.AdListener;
import com.caldaza.ads.R;
import com.caldaza.ads.adapters.Type13PagerAdapter;
import com.caldaza.ads.helper.autoscrollviewpager.AutoScrollViewPager;
import com.caldaza.ads.models.MAdNew;
import com.caldaza.ads.utils.DeviceUtils;
import com.caldaza.ads.utils.GifUtils;
import com.caldaza.ads.utils.TouchOutSideDialogContentDetector;
import com.caldaza.ads.utils.UpdateViewUtils;
import com.caldaza.ads.views.MobIndicator;

import java.util.List;

public class Type_1_3_Dialog extends BaseDialog {

    private final String TAG = Type_1_3_Dialog.class.getSimpleName();

    protected View rootView; //root view

    protected ImageButton btnClose;

    private List<MAdNew.Image> adItems;

    protected AutoScrollViewPager viewPager;

    private Type13PagerAdapter pagerAdapter;

    private boolean isEncrypted; //check banner data encrypted or not

    private GestureDetector gestureDetector;

    private MobIndicator layoutIndicators;

    AdListener adListener;

    public Type_1_3_Dialog(Activity activity, MAdNew model, AdListener adListener) {
        super(activity, model);
        // The detector receives the root view's touches from the listener set in onCreate.
        gestureDetector = new GestureDetector(activity, new TouchOutSideDialogContentDetector(this));
        this.adListener = adListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup_1_3_);

        // Always set to true here before being passed on to the adapter.
        isEncrypted = true;

        rootView = findViewById(R.id.layout_root);
        btnClose = (ImageButton) findViewById(R.id.btn_close);

        adItems = model.getImage();

        //view pager for this layout
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new Type13PagerAdapter(adItems, isEncrypted, this, adListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.startAutoScroll();

        layoutIndicators = (MobIndicator) findViewById(R.id.layout_indicator);
        layoutIndicators.setViewPager(viewPager);

        //close gesture
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the root goes to the detector, and returning true claims the
                // gesture so its later events keep reaching this listener.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        UpdateViewUtils.updatWhenViewTreeLoaded(activity, viewPager, new UpdateViewUtils.ViewTreeListener() {
            @Override
            public void done() {
                // Only the first banner sets the size, so later pages share that frame. An empty
                // image list makes get(0) throw IndexOutOfBoundsException.
                MAdNew.Image adItem = adItems.get(0);
                if (adItem != null) {
                    byte[] bytes = adItem.getBannerData();
                    // With a null target view, only the returned size is used: size[0] as width
                    // and size[1] as height in pixels.
                    float[] size = GifUtils.loadBytesToGifImage(activity, bytes, null, true);
                    int orientation = DeviceUtils.getScreenOrientation(activity);
                    ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Padding is given in dp and scaled by density. At density 2 with a 600 by
                        // 400 banner, portrait gives 648 by 568 and landscape gives 668 by 468.
                        lp.width = (int) (size[0] + 24 * DeviceUtils.getDensity(activity));
                        lp.height = (int) (size[1] + 84 * DeviceUtils.getDensity(activity));
                    } else {
                        lp.width = (int) (size[0] + 34 * DeviceUtils.getDensity(activity));
                        lp.height = (int) (size[1] + 34 * DeviceUtils.getDensity(activity));
                    }

                    // The new params are applied only when the computed width is positive.
                    if (lp.width > 0) {
                        viewPager.setLayoutParams(lp);
                    }
                }
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }
}
