/*
 * Hooks a one-shot global layout listener onto the view and calls done from it.
 */
package com.caldaza.ads.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a piece of work once, after the view's first layout.
 */
public class UpdateViewUtils {

    public interface ViewTreeListener {
        void done();
    }

    public static void updatWhenViewTreeLoaded(Activity activity, final View view, final ViewTreeListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass; removing the listener first keeps done
                // to a single call, even if done triggers another layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.done();
            }
        });
    }
}
