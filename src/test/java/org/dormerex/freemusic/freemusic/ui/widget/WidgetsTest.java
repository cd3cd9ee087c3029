/*
 * Robolectric tests that drive three custom widgets with made-up touch events and steps of the
 * frame clock, then check progress, rotation and what their listeners hear. Each listener appends
 * its reports as text to the shared heard list, and each test compares that whole list at once, so
 * both the order and the number of reports are checked.
 */
package org.dormerex.freemusic.freemusic.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import remix.myplayer.flashstudio.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The Robolectric application, so the widgets can be built without a device.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Down time and event time are both 0 and the meta state is 0; the events are never recycled.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void knobTurnedByADragReportsItsProgress() {
        // Both drawables are given through an attribute set, as a layout file would give them.
        KnobView knob = new KnobView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.knobDrawable, "@drawable/knob")
                .addAttribute(R.attr.rotateDrawable, "@drawable/knob_rotate").build());
        knob.setListener(new KnobView.OnKnobChangeListener() {
            public void onProgressChanged(KnobView k, int progress) {
                heard.add(String.valueOf(progress));
            }

            public void onKnobReleased(KnobView k) {
                heard.add("released");
            }
        });
        // The centre is at 75, 75: from straight down, a quarter turn clockwise each move.
        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 75, 140));
        // The expected values fit 1000 spread over 270 degrees clockwise from straight down. The
        // left point is 90 degrees, giving 333. The point (76, 10) is about 0.9 degrees past
        // straight up, and 180.9 / 270 of 1000 gives 670. The point (140, 70) sits just above the
        // right, about 265.6 degrees, giving 984.
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 75));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 76, 10));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 70));
        // Across 0 degrees, and past the end stop.
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 80));
        knob.onTouchEvent(touch(MotionEvent.ACTION_UP, 140, 80));
        // Four moves give four numbers and the up gives "released"; the down adds no report of its
        // own.
        assertEquals("[333, 670, 984, 1000, released]", heard.toString());
        assertEquals(1000, knob.getProgress(), 1);

        // A disabled knob must ignore the drag, so its progress stays at the end stop.
        knob.setEnabled(false);
        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 80));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 140));
        assertEquals(1000, knob.getProgress(), 1);
        // At the end stop, changing the maximum is expected to give the new maximum.
        knob.setMax(100);
        assertEquals(100, knob.getProgress());

        // The knob is built with no attributes and its drawable is set by resource; drawing has no
        // assertion, so the check is only that it does not throw.
        KnobView plain = new KnobView(context);
        plain.setRotateDrawableResource(R.drawable.knob_rotate);
        plain.draw(new Canvas());
    }

    @Test
    public void rotateImageViewTurnsAndStopsUpright() {
        // Frames come only as the clock is moved on, not all at once.
        ShadowChoreographer.setPaused(true);
        RotateImageView image = new RotateImageView(context);
        image.startRotation();
        // The first frame starts the turn, a quarter of a turn takes 1.8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        // After the 50 ms start frame, 1800 ms should give a quarter turn, with 3 degrees of
        // leeway.
        assertEquals(90, image.getRotation(), 3);
        image.stopRotation();
        // Stopping is expected to leave the image exactly upright, at a whole number of turns.
        assertEquals(0, image.getRotation() % 360, 0);
        // After detaching, starting and stopping again must not throw; this has no assertion.
        image.onDetachedFromWindow();
        image.startRotation();
        image.stopRotation();
    }

    @Test
    public void verticalSeekBarIsDraggedFromTheBottom() {
        VerticalSeekBar bar = new VerticalSeekBar(context);
        bar.setMax(10);
        // The height is 200 plus both horizontal paddings, which the test treats as lying along
        // the track, leaving 200 px of travel.
        bar.layout(0, 0, 40, 200 + bar.getPaddingLeft() + bar.getPaddingRight());
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress + " " + fromUser);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int bottom = bar.getHeight() - bar.getPaddingLeft();
        // 40 px above the bottom is 40 / 200 of a maximum of 10, so progress 2. The top then gives
        // 10 and the bottom gives 0, each marked as coming from the user.
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, bottom - 40));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 0));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, bottom));
        // Set in code, so the report is marked as not coming from the user.
        bar.setProgressAndThumb(7);
        assertEquals("[2 true, 10 true, 0 true, 7 false]", heard.toString());

        bar.setEnabled(false);
        // While the bar is disabled, the touch must neither change the progress nor add a report.
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, bottom));
        assertEquals(7, bar.getProgress());
        assertTrue(heard.size() == 4);
    }
}
