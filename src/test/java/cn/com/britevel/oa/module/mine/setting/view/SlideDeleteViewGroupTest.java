/*
 * Measures a SlideDeleteViewGroup row the way a list measures its rows, with an exact width and an
 * unspecified height, and checks that the row takes its content's height.
 */
package cn.com.britevel.oa.module.mine.setting.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideDeleteViewGroupTest {

    /** In a list that measures its rows with an unspecified height, the row is as tall as its content. */
    @Test
    public void rowMeasuredWithUnspecifiedHeightTakesTheContentHeight() {
        SlideDeleteViewGroup row = new SlideDeleteViewGroup(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumHeight(48);
        row.addView(content);
        // The second child is 80 wide and 48 tall, and the content before it is at least 48 tall,
        // so 48 is the one height the row can be expected to report.
        row.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.LayoutParams(80, 48));
        // Called by hand because the row is built in code rather than inflated.
        row.onFinishInflate();

        // The width is exactly 480 and the height spec is UNSPECIFIED with size 0. The expected 48
        // must therefore come from the children, not from the spec.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(48, row.getMeasuredHeight());
    }
}
