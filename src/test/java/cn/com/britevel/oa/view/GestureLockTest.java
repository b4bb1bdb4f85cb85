/*
 * Drives GestureLock with synthetic touches on a 3 by 3 grid laid out at 300 by 300 pixels, so
 * each block is 100 pixels square with no gap. setUp wires an adapter that reads the correct
 * gesture from the mutable field correct, and a listener that records each callback as a string in
 * events. The tests then assert the exact order of callbacks and the state of single blocks. The
 * unmatched boundary is 2, so the second wrong pattern also reports exceeded.
 */
package cn.com.britevel.oa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureLockTest {
    private GestureLock lock;
    private final List<String> events = new ArrayList<>();
    /**
     * Not final, because the adapter reads this field on each call; that lets a test swap the
     * expected pattern partway through.
     */
    private int[] correct = {0, 1, 2, 5};

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        lock = new GestureLock(activity);
        lock.setAdapter(new GestureLock.GestureLockAdapter() {
            public int getDepth() { return 3; }
            public int[] getCorrectGestures() { return correct; }
            public int getUnmatchedBoundary() { return 2; }
            public int getBlockGapSize() { return 0; }
            public GestureLockView getGestureLockViewInstance(Context context, int id) { return new MyStyleLockView2(context); }
        });
        lock.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {
            public void onBlockSelected(int cId) { events.add("block " + cId); }
            public void onGestureEvent(boolean matched) { events.add("matched " + matched); }
            public void onUnmatchedExceedBoundary() { events.add("exceeded"); }
            public void OnComplete(String gesturePass) { events.add("pass " + gesturePass); }
        });
        // Measure and layout run before any touch, since block positions come from this 300 by 300
        // layout.
        lock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 300, 300);
    }

    /** Each point is the centre of a block: block id = row * 3 + column. */
    private void draw(int... blocks) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < blocks.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Maps a block id to its centre: column is id % 3 and row is id / 3, each 100 pixels,
            // plus 50. Block 5, for example, gives x = 250 and y = 150.
            lock.onTouchEvent(MotionEvent.obtain(t, t, action, blocks[i] % 3 * 100 + 50, blocks[i] / 3 * 100 + 50, 0));
        }
        int last = blocks[blocks.length - 1];
        // UP is sent at the last block's centre, which ends the gesture there and fires the
        // matched and pass callbacks.
        lock.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last % 3 * 100 + 50, last / 3 * 100 + 50, 0));
    }

    private LockerState state(int block) {
        return ((GestureLockView) lock.getChildAt(block)).getLockerState();
    }

    @Test
    public void skippedMiddleBlockIsTakenAndRepeatsAreIgnored() {
        // The move from 0 to 2 crosses 1, which the lock selects on the way. The later pass over 1
        // adds nothing, giving 0,1,2,5.
        draw(0, 2, 1, 5);
        assertEquals("[block 0, block 1, block 2, block 5, matched true, pass 0,1,2,5]", events.toString());
        assertEquals(LockerState.LOCKER_STATE_SELECTED, state(1));

        events.clear();
        // With an empty correct pattern, no matched event is reported, only the pass.
        correct = new int[0];
        // The move from 6 to 2 is a diagonal through 4, so 4 is taken before 2, and the final move
        // to 4 is a repeat.
        draw(6, 2, 4);
        assertEquals("[block 6, block 4, block 2, pass 6,4,2]", events.toString());
        // Block 0 from the previous gesture is back to normal, so a new gesture resets the earlier
        // selection.
        assertEquals(LockerState.LOCKER_STATE_NORMAL, state(0));
    }

    @Test
    public void wrongPatternsShowErrorUntilClearedAndCountTowardsTheBoundary() {
        draw(0, 3, 6, 7);
        assertEquals("[block 0, block 3, block 6, block 7, matched false, pass 0,3,6,7]", events.toString());
        // A wrong pattern leaves its blocks in the error state.
        assertEquals(LockerState.LOCKER_STATE_ERROR, state(3));

        lock.setTouchable(false);
        events.clear();
        // While the lock is not touchable, touches raise no events, and this gesture does not
        // count towards the boundary.
        draw(8);
        assertTrue(events.isEmpty());

        // The error state stays until clear() is called.
        lock.clear();
        assertEquals(LockerState.LOCKER_STATE_NORMAL, state(3));
        lock.setTouchable(true);
        // The second unmatched gesture reaches the boundary of 2, so exceeded follows matched
        // false and comes before the pass.
        draw(8, 7);
        assertEquals("[block 8, block 7, matched false, exceeded, pass 8,7]", events.toString());
    }
}
