/*
 * Adds a second progress indicator on top of the standard SwipeRefreshLayout. dispatchDraw places
 * the drawable at the top centre after the children, then invalidates, so the drawable is drawn
 * again every frame while refreshing.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout that also draws a progress drawable of its own (setProgressView) at its top
 * centre while refreshing.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private Drawable mProgressView;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressView(Drawable drawable) {
        mProgressView = drawable;
        // The callback, together with verifyDrawable, lets invalidateSelf on the drawable reach
        // this view.
        drawable.setCallback(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mProgressView || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mProgressView != null && isRefreshing()) {
            int w = mProgressView.getIntrinsicWidth();
            int h = mProgressView.getIntrinsicHeight();
            // The drawable is centred horizontally and starts half its own height below the top.
            // For example, an 80px drawable spans y 40 to 120.
            int left = (getWidth() - w) / 2;
            mProgressView.setBounds(left, h / 2, left + w, h / 2 + h);
            mProgressView.draw(canvas);
            // Requesting another frame while refreshing keeps frame-driven drawables such as
            // CustomProgressDrawable moving. Once refreshing stops, the loop ends.
            invalidate();
        }
    }
}
