package cn.com.britevel.oa.fragmenttabviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The count shown on a tab of {@link FragmentTabViewPager}.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
