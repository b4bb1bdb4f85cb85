/*
 * A StaggeredGridLayoutManager whose smooth scroll uses a LinearSmoothScroller that takes its
 * direction from the first attached child. The scroller also caps the distance used for timing, so
 * distant targets are reached about as quickly as near ones. smoothScrollToPosition builds the
 * scroller, sets its target and starts it. The scroller then queries the direction vector and the
 * durations while it moves.
 */
package com.lannonix.unicorn.widget.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcelable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class QuickScrollStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public QuickScrollStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public QuickScrollStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * This only delegates to the parent, so restored state is handled exactly as in
     * StaggeredGridLayoutManager.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        final LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // With no attached child there is no reference position, so null is
                        // returned and no direction vector is given.
                        if (getChildCount() == 0) {
                            return null;
                        }
                        final int firstChildPos = QuickScrollStaggeredGridLayoutManager.this.getPosition(
                                QuickScrollStaggeredGridLayoutManager.this.getChildAt(0));
                        // Example: with the first child at 10 and a target of 3 in a normal
                        // layout, true != false gives -1, toward the start. With reverse layout
                        // the same target gives +1.
                        final int direction = (targetPosition < firstChildPos)
                                != QuickScrollStaggeredGridLayoutManager.this.getReverseLayout() ? -1 : 1;

                        if (QuickScrollStaggeredGridLayoutManager.this.getOrientation() == HORIZONTAL) {
                            return new PointF(direction, 0);
                        } else {
                            return new PointF(0, direction);
                        }
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Cap the scroll distance used for timing at one screen height
                        int maxScrollValue = recyclerView.getContext().getResources().getDisplayMetrics().heightPixels;
                        // Example: on a display 1920 pixels tall, a 6000-pixel jump is timed as
                        // 1920 pixels, so it runs faster rather than taking longer.
                        return super.calculateTimeForScrolling(dx > maxScrollValue ? maxScrollValue: dx);
                    }
                };

        // The target must be set before startSmoothScroll, which begins the animation toward that
        // position.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
