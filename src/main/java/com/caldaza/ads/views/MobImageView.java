/*
 * An image view that turns touches into tap, long-press, scroll, hold and release reports for one
 * registered listener. Each event first goes through the normal dispatch, where the touch listener
 * set in init reports hold or release, and then to the gesture detector, whose callbacks in this
 * class report click, long press and scroll. The listener is attached after construction through
 * setViewListener. It must be set before the first tap, long press or scroll, because those
 * callbacks call it without a null check.
 */
package com.caldaza.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MobImageView extends GifImageView implements GestureDetector.OnGestureListener {
    // Debugging
    private final String TAG = getClass().getSimpleName();

    public GestureDetector getGestureDetector() {
        return gestureScanner;
    }

    /**
     * onClick, onLongPress and onScroll come from the gesture detector; onHold and onHoldRelease
     * come from the raw touch listener.
     */
    public interface ImageViewListener {
        void onClick(View view);

        void onLongPress(View view);

        void onScroll();

        void onHold();

        void onHoldRelease();
    }

    private GestureDetector gestureScanner;
    private ImageViewListener listener;

    public MobImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The detector is built here, before any touch can arrive, so dispatchTouchEvent never
        // sees it unset.
        init(context);
    }

    public void setViewListener(ImageViewListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        // The view itself is the gesture listener, so the detector calls the overrides below.
        gestureScanner = new GestureDetector(getContext(), this);

        // Any action other than ACTION_UP or ACTION_CANCEL reports onHold, so every move event
        // fires it again, not just the first down.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        if (listener != null) {
                            listener.onHold();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (listener != null) {
                            listener.onHoldRelease();
                        }
                        break;
                }
                // Returning true consumes every event, so the view's own onTouchEvent never runs
                // for it and the view's built-in click handling is bypassed.
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The normal dispatch runs first, so hold or release is reported before any gesture
        // callback fires for the same event.
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector's return value is discarded, so the booleans returned by the gesture
        // callbacks do not affect what this method returns.
        gestureScanner.onTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Log.d(TAG, "SINGLE tap detected!");

        listener.onClick(this);

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        listener.onLongPress(this);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // The detector calls this repeatedly while the finger moves, so one drag can report
        // onScroll many times.
        listener.onScroll();

        return false;
    }
}
