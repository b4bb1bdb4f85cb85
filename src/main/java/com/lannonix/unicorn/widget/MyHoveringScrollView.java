package com.lannonix.unicorn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * ScrollView whose top view (setTopView) stays pinned at the top once scrolled past, and which lets
 * the surrounding pull-to-refresh layout pull only while scrolled to the very top.
 */
public class MyHoveringScrollView extends ScrollView {

    private View mTopView;
    private PtrClassicFrameLayout mPtrFrameLayout;

    public MyHoveringScrollView(Context context) {
        super(context);
    }

    public MyHoveringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopView(int id) {
        mTopView = findViewById(id);
    }

    public void setPtrClassicFrameLayout(PtrClassicFrameLayout ptrFrameLayout) {
        mPtrFrameLayout = ptrFrameLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mTopView != null) {
            mTopView.setTranslationY(Math.max(0, t - mTopView.getTop()));
        }
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.setEnabled(t == 0);
        }
    }
}
