/*
 * Shows all adapter items in one scrolling row. refreshViews builds a child for every item
 * whenever the adapter changes, resets the scroll and requests layout. A GestureDetector fed from
 * dispatchTouchEvent changes mOffsetX on scroll, and onLayout shifts every child left by that
 * offset. Taps are matched to a child by x alone and reported as item clicks.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView that lines its items up in one row and scrolls them sideways. Each item view is
 * made once per data change; a tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Pixels scrolled from the start, kept between 0 and the content width minus the view width.
     */
    private int mOffsetX;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Every data change rebuilds all item views and returns to the start.
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            refreshViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A true result on down makes dispatchTouchEvent return true, so this view keeps
                // getting the moves of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the content left.
                scrollItems((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index equals the adapter position because children are added
                        // in adapter order and never recycled.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Stops the old adapter from rebuilding this view after it has been replaced.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        refreshViews();
    }

    private void refreshViews() {
        removeAllViewsInLayout();
        mOffsetX = 0;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convertView is passed, so every item gets a fresh view; without layout params
                // it defaults to wrap-content width and full height.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Views are added without a layout request each; one requestLayout follows after
                // the loop.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    private void scrollItems(int dx) {
        // The last child's right edge plus the current offset gives the unshifted content width.
        // For example, with 900px of content in a 400px view, the offset is clamped to 0..500, so
        // an offset of 480 plus dx 50 gives 500.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + mOffsetX;
        int max = Math.max(0, contentWidth - getWidth());
        mOffsetX = Math.max(0, Math.min(max, mOffsetX + dx));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child takes its natural width and at most this view's height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed edge to edge from -mOffsetX with no padding or margins; all of them
        // are laid out, including those off screen.
        int x = -mOffsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, then the detector always sees it, so scrolling and taps
        // work even when a child consumed the event.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
