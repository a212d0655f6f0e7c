/*
 * Shows a countdown to an absolute wall-clock time in milliseconds, because the remaining time is
 * the base minus System.currentTimeMillis(). Ticking runs only while the view is both visible and
 * started. updateRunning turns that pair into mRunning and schedules a handler message each
 * second. Each message refreshes the text and either fires the tick listener and reschedules, or
 * fires the complete listener and stops. The text comes from formatRemainingTime and may be
 * wrapped by a Formatter pattern, while measuring always swaps width and height and onDraw paints
 * the text turned by 90 degrees only when rotation is on.
 */
package com.caldaza.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.Chronometer;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

public class CountDownTimerEgde extends Chronometer {
    private static final char TIME_SEPARATOR = ':';
    private static final String TIME_PADDING = "";
    private static final String FAST_FORMAT_HMMSS = "%1$02d:%2$02d:%3$02d";
    private static final String FAST_FORMAT_MMSS = "%1$02d:%2$02d";
    private static final String FAST_FORMAT_DHHMMSS = "%1$02d:%2$02d:%3$02d:%4$02d";

    private CountdownListener countdownListener;
    private long mBase;
    private boolean mVisible;
    private boolean mStarted;
    private boolean mRunning;
    private String mFormat;
    private Formatter mFormatter;
    private Locale mFormatterLocale;
    private StringBuilder mFormatBuilder;
    /**
     * A reused one-slot array; the formatted time text fills slot 0 as the single argument for
     * mFormat.
     */
    private Object[] mFormatterArgs = new Object[1];
    private StringBuilder mRecycle = new StringBuilder(8);
    private static final int TICK_WHAT = 3;
    private static final String TAG = "CountdownChronometer";
    private OnChronometerTickListener mOnChronometerTickListener;
    private OnChronometerTickListener mOnCountdownCompleteListener;
    private String mChronoFormat;
    /**
     * Milliseconds left at the last updateText call; the value is negative once the base has
     * passed.
     */
    private long runningTime;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the view. Each
     * TICK_WHAT message schedules the next one a second later, so a single chain runs until
     * updateRunning removes it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            try {
                if (mRunning) {
                    if (updateText(System.currentTimeMillis())) {
                        dispatchChronometerTick();
                        sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000);
                    } else {
                        dispatchCountdownCompleteEvent();
                        // stop() clears mStarted and, because mRunning is still true, cancels
                        // pending ticks and clears mRunning.
                        stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private boolean mLogged;
    /**
     * False only when the layout asked for bottom gravity; onDraw uses it to pick the direction of
     * rotation.
     */
    boolean topDown;
    boolean isRotate;

    public CountDownTimerEgde(Context context) {
        this(context, null, 0, 0);
    }

    public CountDownTimerEgde(Context context, long base) {
        this(context, null, 0, base);
    }

    public CountDownTimerEgde(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public CountDownTimerEgde(Context context, AttributeSet attrs, int defStyle, long base) {
        super(context, attrs, defStyle);
        init(base);
    }

    private void init(long base) {
        mBase = base;
        updateText(System.currentTimeMillis());

        int gravityFlag = getGravity();

        // Bottom gravity is swapped for top while the horizontal part is kept. This is recorded as
        // topDown = false, so onDraw turns the text clockwise instead of counter-clockwise.
        if (Gravity.isVertical(gravityFlag) && (gravityFlag & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravityFlag & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    public void setBase(long base) {
        mBase = base;
        // The tick listener runs before the text refresh, so it sees the new base but the previous
        // text and runningTime.
        dispatchChronometerTick();
        updateText(System.currentTimeMillis());
    }

    public long getBase() {
        return mBase;
    }

    public void setFormat(String format) {
        try {
            mFormat = format;

            if (format != null && mFormatBuilder == null) {
                // Sized once from the first non-null format; later formats reuse it, and the
                // builder grows as needed.
                mFormatBuilder = new StringBuilder(format.length() * 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFormat() {
        return mFormat;
    }

    public void setCustomChronoFormat(String customchrono) {
        mChronoFormat = customchrono;
    }

    public String getCustomChronoFormat() {

        return mChronoFormat;
    }

    /**
     * Set a listener that should be called when the time changes.
     *
     * @param listener the ticker
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    /**
     * @return the listener of ticks
     * @see #setOnChronometerTickListener(Chronometer.OnChronometerTickListener)
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    /**
     * @param listener the listener called when the countdown completes
     * @see #setOnChronometerTickListener(Chronometer.OnChronometerTickListener)
     */
    public void setOnCompleteListener(OnChronometerTickListener listener) {
        mOnCountdownCompleteListener = listener;
    }

    /**
     * @return the listener called when the countdown completes
     * @see #setOnChronometerTickListener(Chronometer.OnChronometerTickListener)
     */
    public OnChronometerTickListener getOnCompleteListener() {
        return mOnCountdownCompleteListener;
    }

    /**
     * Start counting down.
     */
    public void start() {
        mStarted = true;
        updateRunning();
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Stop counting down. This does not affect the chronometer's base.
     */
    public void stop() {
        mStarted = false;
        updateRunning();
    }

    public void setStarted(boolean started) {
        mStarted = started;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    synchronized private boolean updateText(long now) {
        boolean hasTimeLeft = true;
        try {


            runningTime = mBase - now;

            // Integer division truncates, so completion is detected with under a second left: 999
            // ms gives 0 seconds and hasTimeLeft false.
            long seconds = runningTime / 1000;

            if (seconds <= 0) {
                seconds = 0;
                hasTimeLeft = false;
                if (countdownListener != null) {
                    // Called on every update that finds no time left, including from init, setBase
                    // and updateRunning, so done() can fire more than once.
                    countdownListener.done();
                }
            }

            String text = formatRemainingTime(mRecycle, seconds);

            if (mFormat != null) {
                Locale loc = Locale.getDefault();
                // Rebuilt whenever the default locale changes, so number formatting follows the
                // current locale.
                if (mFormatter == null || !loc.equals(mFormatterLocale)) {
                    mFormatterLocale = loc;
                    mFormatter = new Formatter(mFormatBuilder, loc);
                }
                mFormatBuilder.setLength(0);
                mFormatterArgs[0] = text;
                try {
                    // mFormat takes the time text as its one argument, e.g. "Left %s" with "2:05"
                    // gives "Left 2:05". On an illegal pattern the plain time text is kept, and
                    // the warning is logged only once per view.
                    mFormatter.format(mFormat, mFormatterArgs);
                    text = mFormatBuilder.toString();
                } catch (IllegalFormatException ex) {
                    if (!mLogged) {
                        Log.w(TAG, "Illegal format string: " + mFormat);
                        mLogged = true;
                    }
                }

            }

            setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasTimeLeft;


    }

    private void updateRunning() {

        try {
            // Only a change in the visible-and-started state acts, so repeated start() calls do
            // nothing.
            boolean running = mVisible && mStarted;
            if (running != mRunning) {
                if (running) {
                    if (updateText(System.currentTimeMillis())) {
                        dispatchChronometerTick();
                        mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 1000);
                    } else {
                        // updateText has already called done() for the passed time.
                        mHandler.removeMessages(TICK_WHAT);
                        // Starting with no time left never schedules a tick and leaves mRunning
                        // false, while mStarted stays true.
                        running = false;
                    }
                } else {
                    mHandler.removeMessages(TICK_WHAT);
                }
                mRunning = running;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }

    void dispatchCountdownCompleteEvent() {
        if (mOnCountdownCompleteListener != null) {
            mOnCountdownCompleteListener.onChronometerTick(this);
        }
    }

    private String formatRemainingTime(StringBuilder recycle, long seconds) {
        try {


            long days = 0;
            long hours = 0;
            long minutes = 0;

            // Splits the total into days, hours, minutes and seconds, e.g. 93900 s gives 1 day, 2
            // hours, 5 minutes and 0 seconds.
            if (seconds >= 86400) {
                days = seconds / 86400;
                seconds -= 86400 * days;
            }

            if (seconds >= 3600) {
                hours = seconds / 3600;
                seconds -= 3600 * hours;
            }
            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds -= 60 * minutes;
            }


            // In day mode, leftover minutes round the hours up: 1 d 2 h 5 m shows as 1d:03h, and 1
            // d 23 h 5 m rolls over to 2 days and 0 hours, shown as 2d. Leftover seconds alone do
            // not round.
            if (days > 0 && hours == 23 && minutes > 0) {
                days += 1;
                hours = 0;
            } else if (days > 0 && hours >= 0 && hours < 23 && minutes > 0) {
                hours = hours + 1;
            }

            String text = "";
            // A countdown of 100 days or more shows an empty text.
            if (days >= 100) {
                text = "";
            } else if (days > 0 && days < 100) {
                text = formatRemainingTimes(recycle, FAST_FORMAT_DHHMMSS, days, hours, minutes, seconds);
            } else {
                text = formatRemainingTimes(recycle, hours, minutes, seconds);
            }
            return text;

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

    }


    /**
     * Formats the remaining time as days and hours when the day format is given,
     * otherwise with the given format string.
     */
    private static String formatRemainingTimes(StringBuilder recycle, String format, long day, long hour, long minute, long second) {

        String text = null;
        try {

            // Only the day format is built by hand; any other format goes to String.format with
            // day, hour, minute and second.
            if (FAST_FORMAT_DHHMMSS.equals(format)) {
                StringBuilder builder = recycle;

                if (builder == null) {
                    builder = new StringBuilder(8);
                } else {
                    builder.setLength(0);
                }

                // Zero hours prints only the day count, e.g. "2d". Otherwise the hour is shown as
                // two digits followed by "h", e.g. "1d:03h". Minutes and seconds never appear in
                // day mode.
                if (hour == 24 || hour == 0) {
                    builder.append(day + "d");
                } else {
                    builder.append(day + "d");
                    builder.append(TIME_PADDING);
                    builder.append(TIME_SEPARATOR);
                    if (hour < 10) {
                        builder.append("0");
                    } else {
                        builder.append(toDigitChar(hour / 10));
                    }
                    builder.append(toDigitChar(hour % 10) + "h");
                }

                text = builder.toString();
            } else {
                text = String.format(format, day, hour, minute, second);
            }
        } catch (Exception e) {
            e.printStackTrace();
            text = "0";
        }
        return text;
    }

    /**
     * Produces H:MM:SS, M:SS or S with no leading zero on the first field, e.g. 3725 s gives
     * 1:02:05, 125 s gives 2:05 and 7 s gives 7.
     */
    private static String formatRemainingTimes(StringBuilder recycle, long hour, long minute, long second) {
        StringBuilder builder = recycle;

        if (builder == null) {
            builder = new StringBuilder(9);
        } else {
            builder.setLength(0);
        }

        if (hour != 0) {
            builder.append(hour + "");
            builder.append(TIME_SEPARATOR);
        } else {
            builder.append(TIME_PADDING);
        }

        if (hour > 0) {
            if (minute < 10) {
                builder.append("0" + minute % 10);
                builder.append(TIME_SEPARATOR);
            } else {
                builder.append(minute);
                builder.append(TIME_SEPARATOR);
            }
        } else if (minute == 0) {
            builder.append(TIME_PADDING);
        } else if (minute < 10) {
            builder.append(minute % 10);
            builder.append(TIME_SEPARATOR);
        } else {
            builder.append(minute);
            builder.append(TIME_SEPARATOR);
        }

        if (hour > 0 || minute > 0) {
            if (second < 10) {
                builder.append("0");
            } else {
                builder.append(toDigitChar(second / 10));
            }
            builder.append(toDigitChar(second % 10));

        } else {

            if (second < 10) {

                builder.append(TIME_PADDING);
            } else {
                builder.append(toDigitChar(second / 10));
            }
            builder.append(toDigitChar(second % 10));
        }


        return builder.toString();
    }

    /**
     * Valid only for 0 to 9, and every caller passes a single decimal digit.
     */
    private static char toDigitChar(long digit) {
        return (char) ('0' + digit);
    }

    public interface CountdownListener {
        void done();
    }

    public long getRunningTime() {
        return runningTime;
    }

    public boolean isRunning() {
        return mRunning;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the width and height specs swapped and then swaps the result, so the view
        // takes the rotated size of its text. This happens even when rotation is off.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public void setDraw(boolean isRotate) {
        this.isRotate = isRotate;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn when isRotate is false, because super.onDraw is never called.
        if (isRotate) {
            final TextPaint textPaint = getPaint();
            textPaint.setColor(getCurrentTextColor());
            textPaint.drawableState = getDrawableState();
            canvas.save();
            // When topDown is set, the text is turned counter-clockwise from the bottom-left
            // corner so it reads upward. Otherwise it is turned clockwise from the top-right
            // corner and reads downward.
            if (topDown) {
                canvas.translate(0, getHeight());
                canvas.rotate(-90);
            } else {
                canvas.translate(getWidth(), 0);
                canvas.rotate(90);
            }
            // Applies the text padding inside the rotated frame before the layout is drawn.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
        }
    }
}
