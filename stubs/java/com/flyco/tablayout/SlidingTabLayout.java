// Stand-in for com.flyco.tablayout.SlidingTabLayout (FlycoTabLayout, not served by any registry): a strip
// of tabs, one per page of a ViewPager with the adapter's page titles; a tap selects the page and the
// current page's tab is underlined and coloured.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);
    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private int current;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(SELECTED_COLOR);
    }

    public void setViewPager(final ViewPager pager) {
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The underline jumps only when a page is selected, and tabs share the width equally;
        // FlycoTabLayout's indicator follows the pager's scroll offset while a page is being
        // dragged.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), indicator);
        }
    }
}
