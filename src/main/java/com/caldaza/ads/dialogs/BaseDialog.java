package com.caldaza.ads.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.caldaza.ads.models.MAdNew;

/**
 * Ad dialog with no title and a transparent window, over the activity that shows it.
 */
public class BaseDialog extends Dialog {
    protected Activity activity;
    protected MAdNew model;

    public BaseDialog(Activity activity, MAdNew model) {
        super(activity);
        this.activity = activity;
        this.model = model;
        // A window feature must be requested before any content is set, hence here in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window lets only the ad's own layout show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Activity getActivity() {
        return activity;
    }
}
