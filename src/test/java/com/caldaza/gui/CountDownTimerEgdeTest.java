/*
 * Robolectric tests for the CountDownTimerEgde view: ticking and completion, the remaining-time
 * text, and drawing. Each test builds an attached timer and gives setBase a future wall-clock time
 * in ShadowSystem's clock. Idling the main looper moves that clock forward and runs the timer's
 * posted ticks, so the displayed text and the listener order are checked in simulated time.
 */
package com.caldaza.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.caldaza.gui") // the view reads the wall clock: the test's clock
public class CountDownTimerEgdeTest {
    /**
     * Durations in milliseconds, the unit that setBase and ShadowSystem.currentTimeMillis use.
     */
    private static final long SECOND = 1000;
    private static final long HOUR = 3600 * SECOND;
    private static final long DAY = 24 * HOUR;
    /**
     * Listener calls in the order they fire; the first test checks it as a whole.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Gives a timer set as the content view of a started activity, then idles the main looper so
     * the work posted on attaching runs before the test goes on.
     */
    private CountDownTimerEgde attached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownTimerEgde timer = new CountDownTimerEgde(activity);
        activity.setContentView(timer);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's window stays GONE; a shown window tells its views this.
        timer.dispatchWindowVisibilityChanged(View.VISIBLE);
        return timer;
    }

    /**
     * Reads the text right after setBase, so it relies on setBase refreshing the text without a
     * looper turn.
     */
    private static String shown(CountDownTimerEgde timer, long remaining) {
        // Half a second more, so that the whole seconds shown are the ones meant.
        timer.setBase(ShadowSystem.currentTimeMillis() + remaining + SECOND / 2);
        return timer.getText().toString();
    }

    @Test
    public void countsDownEachSecondAndCompletesAtZero() {
        CountDownTimerEgde timer = attached();
        timer.setOnChronometerTickListener(chronometer -> events.add("tick"));
        timer.setOnCompleteListener(chronometer -> events.add("complete"));
        timer.setCountdownListener(() -> events.add("done"));

        // 3725 s is 1 h 2 min 5 s, so the first text is 1:02:05.
        timer.setBase(ShadowSystem.currentTimeMillis() + 3725 * SECOND + 500);
        timer.start();
        assertEquals("1:02:05", timer.getText().toString());
        // One simulated second passes and the posted tick runs, leaving 3724 s, which shows as
        // 1:02:04.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1:02:04", timer.getText().toString());
        assertTrue(timer.isRunning());

        // Only the events from the final stretch are checked.
        events.clear();
        timer.setBase(ShadowSystem.currentTimeMillis() + 2 * SECOND + 500);
        // Three seconds pass 2.5 s of remaining time: two ticks fire, then the countdown listener
        // runs before the complete listener, and the timer stops on "0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0", timer.getText().toString());
        assertFalse(timer.isRunning());
        assertEquals("[tick, tick, done, complete]", events.toString());
    }

    @Test
    public void remainingTimeFormats() {
        CountDownTimerEgde timer = attached();
        // Under a minute only seconds are shown, under an hour m:ss, and above that h:mm:ss.
        assertEquals("9", shown(timer, 9 * SECOND));
        assertEquals("1:05", shown(timer, 65 * SECOND));
        assertEquals("10:00", shown(timer, 600 * SECOND));
        assertEquals("1:02:05", shown(timer, HOUR + 125 * SECOND));
        assertEquals("2:00:09", shown(timer, 2 * HOUR + 9 * SECOND));
        // From a day up, the text is days and hours: 3 d 4 h 30 min shows 05h.
        assertEquals("3d:05h", shown(timer, 3 * DAY + 4 * HOUR + 30 * 60 * SECOND));
        assertEquals("1d:12h", shown(timer, DAY + 12 * HOUR));
        // 1 d 23 h 5 min shows a whole 2d with no hours part.
        assertEquals("2d", shown(timer, DAY + 23 * HOUR + 5 * 60 * SECOND));
        // 100 days gives empty text.
        assertEquals("", shown(timer, 100 * DAY));
    }

    @Test
    public void drawsTheTextTurnedOnlyWhenAsked() {
        CountDownTimerEgde timer = attached();
        shown(timer, 65 * SECOND);
        // The view is measured and laid out within 200 by 200 px so that draw has a size.
        timer.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        timer.layout(0, 0, timer.getMeasuredWidth(), timer.getMeasuredHeight());
        final List<Float> turns = new ArrayList<>();
        // The canvas records each rotate call so the test can see whether the text was turned.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                turns.add(degrees);
                super.rotate(degrees);
            }
        };
        // The first draw, before setDraw(true), must not rotate.
        timer.draw(canvas);
        timer.setDraw(true);
        timer.draw(canvas);
        // Only the draw after setDraw(true) rotates, once and by -90 degrees.
        assertEquals("[-90.0]", turns.toString());
    }
}
