/*
 * A RecyclerView that asks a LoadMoreListener for more data once scrolling brings the end of the
 * list into view. Each scroll callback first checks a status flag and whether a swipe-refresh
 * parent is refreshing. It then counts items through the layout manager and finds the first
 * visible adapter position by measuring attached children against the padded viewport. After
 * firing once, the flag stays LOADING, so later scrolls do nothing until setStatus puts it back to
 * Status.NONE.
 */
package com.lannonix.unicorn.widget.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.lannonix.unicorn.widget.CustomSwipeRefreshLayout;

public class LRecyclerView extends RecyclerView {
    private static final String TAG = "LRecyclerView";
    /**
     * Only NONE lets onScrolled call the listener. Any other value, including ERROR or COMPLETE
     * set from outside, blocks further loading.
     */
    private int mStatus = Status.NONE;
    private LoadMoreListener mLoadMoreListener;

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        if (mStatus == Status.NONE && !isRefreshing()) {
            final int visibleItemCount = getChildCount();
            final int totalItemCount = getItemCount();
            // Example: with 20 items, 6 attached children and a first visible position of 14, 20 -
            // 6 = 14 <= 14, so loading starts. At position 13 the test fails.
            final int firstVisibleItem = findFirstVisibleItemPosition();

            // Trigger loading more once the last items are on screen
            if (totalItemCount != 0 && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
                // Checking isComputingLayout keeps the listener from being invoked in the middle
                // of a layout pass.
                if (mLoadMoreListener != null && !isComputingLayout()) {
                    // The status is set before the listener runs, so a scroll event raised during
                    // loadMore cannot start a second load.
                    mStatus = Status.LOADING;
                    mLoadMoreListener.loadMore();
                }
            }
        }


    }

    /**
     * Load-more is suppressed while either supported swipe-refresh parent shows its refresh
     * indicator. Any other parent, or none, counts as not refreshing.
     */
    private boolean isRefreshing() {
        ViewParent parent = getParent();

        if ((parent != null) && parent instanceof SwipeRefreshLayout) {
            return ((SwipeRefreshLayout) parent).isRefreshing();
        } else if ((parent != null) && parent instanceof CustomSwipeRefreshLayout) {
            return ((CustomSwipeRefreshLayout) parent).isRefreshing();
        }

        return false;

    }

    private int getItemCount() {
        return getLayoutManager() == null ? 0 : getLayoutManager().getItemCount();
    }

    private int findFirstVisibleItemPosition() {
        // Passing completelyVisible false returns the first child, in attach order, that overlaps
        // the viewport at all.
        final View child = findOneVisibleChild(0, getLayoutManager().getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : getChildAdapterPosition(child);
    }

    private View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
                                     boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        if (getLayoutManager().canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(getLayoutManager());
        } else {
            helper = OrientationHelper.createHorizontalHelper(getLayoutManager());
        }

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // The step lets callers scan backwards by passing a fromIndex greater than toIndex.
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = getLayoutManager().getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // This is an overlap test against the area inside the padding. A child ending exactly
            // at start, or starting exactly at end, counts as off screen.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <=
                            end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }

    public class Status {

        public static final int NONE = 0;
        public static final int LOADING = 1;
        public static final int ERROR = 2;
        public static final int COMPLETE = 3;
    }

    public interface LoadMoreListener {
        public void loadMore();
    }
}
