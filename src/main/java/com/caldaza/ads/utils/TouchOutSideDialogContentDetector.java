/*
 * Dismisses the dialog on any single tap. What counts as outside depends on which view passes its
 * touches to the detector.
 */
package com.caldaza.ads.utils;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Closes the dialog when the area around its content is tapped.
 */
public class TouchOutSideDialogContentDetector extends GestureDetector.SimpleOnGestureListener {
    private final Dialog dialog;

    public TouchOutSideDialogContentDetector(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        dialog.dismiss();
        return true;
    }
}
