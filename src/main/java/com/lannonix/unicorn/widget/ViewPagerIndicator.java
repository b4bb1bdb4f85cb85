package com.lannonix.unicorn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of page titles above a ViewPager; a tapped title is reported by its index.
 */
public class ViewPagerIndicator extends LinearLayout {

    public interface OnIndicatorClickListener {
        void onIndicatorClick(int index);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
