/*
 * Subclass of ViewPager that only forwards both constructors to it, so it behaves exactly like the
 * base pager.
 */
package cn.com.britevel.oa.fragmenttabviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of {@link FragmentTabViewPager}.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the view is inflated from an XML layout.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
