/*
 * Builds children from an Adapter and places each in a random free block of a grid over the inner
 * area. refresh replaces the children and clears the saved positions. The next onLayout with a
 * positive inner size then sees fewer positions than children and calls placeChildren, which marks
 * taken cells in a boolean grid checked by isFree. Later layouts reuse the saved positions, so
 * children stay put until the next refresh.
 */
package cn.com.britevel.oa.module.mine.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 把适配器给出的子 View 随机摆放在内边距以内的格子中（列数 x 行数由 setRegularity 指定），互不重叠；
 * 放不下的子 View 不显示。位置在每次 refresh 后的第一次布局时确定。
 */
public class RandomLayout extends FrameLayout {
    private final Random mRandom = new Random();
    /**
     * One entry per child, in child order; null means no free block was found. The list size
     * matching the child count is what marks placement as done.
     */
    private final List<int[]> mPositions = new ArrayList<>();
    private Adapter mAdapter;
    private int mXRegularity = 1;
    private int mYRegularity = 1;
    private boolean mChildVisible = true;

    public RandomLayout(Context context) {
        super(context);
    }

    public void setRegularity(int xRegularity, int yRegularity) {
        // Values below 1 are raised to 1 so cells and the grid array are never zero-sized. New
        // values take effect only at the next placement, after refresh.
        mXRegularity = Math.max(1, xRegularity);
        mYRegularity = Math.max(1, yRegularity);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setChildViewVisiable(boolean visible) {
        // Stored so that children created by later refreshes get the same visibility; INVISIBLE
        // keeps hidden children in their placed positions.
        mChildVisible = visible;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void refresh() {
        removeAllViews();
        // Clearing the positions forces a fresh random placement in the next layout pass.
        mPositions.clear();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Views are never recycled: each refresh asks the adapter for new views, passing a
            // null view.
            View child = mAdapter.getView(i, null);
            child.setVisibility(mChildVisible ? VISIBLE : INVISIBLE);
            addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        // Placement waits while the inner area is empty and is retried on a later layout once a
        // real size arrives.
        if (mPositions.size() != getChildCount() && width > 0 && height > 0) {
            placeChildren(width, height);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] p = i < mPositions.size() ? mPositions.get(i) : null;
            if (p == null) {
                // A child without a block gets a zero-size frame at the top-left and so shows
                // nothing.
                child.layout(0, 0, 0, 0);
            } else {
                child.layout(p[0], p[1], p[0] + child.getMeasuredWidth(), p[1] + child.getMeasuredHeight());
            }
        }
    }

    private void placeChildren(int width, int height) {
        mPositions.clear();
        float cellW = (float) width / mXRegularity;
        float cellH = (float) height / mYRegularity;
        boolean[][] used = new boolean[mXRegularity][mYRegularity];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Cells a child spans are rounded up: with an inner width of 600 and 3 columns, cells
            // are 200 pixels wide, so a child 250 wide needs ceil(1.25) = 2 columns.
            int cols = (int) Math.ceil(child.getMeasuredWidth() / cellW);
            int rows = (int) Math.ceil(child.getMeasuredHeight() / cellH);
            int[] position = null;
            // Up to 50 random top-left cells are tried. A child larger than the whole grid is not
            // tried at all and gets null. A later child can also fail just because earlier
            // children took the space.
            for (int tries = 0; tries < 50 && position == null && cols <= mXRegularity && rows <= mYRegularity; tries++) {
                // The bound keeps the block inside the grid: with 3 columns and a 2-column child,
                // col is 0 or 1.
                int col = mRandom.nextInt(mXRegularity - cols + 1);
                int row = mRandom.nextInt(mYRegularity - rows + 1);
                if (isFree(used, col, row, cols, rows)) {
                    for (int x = col; x < col + cols; x++) {
                        for (int y = row; y < row + rows; y++) {
                            used[x][y] = true;
                        }
                    }
                    // Pixel position is the cell's top-left corner, truncated to whole pixels and
                    // shifted by the padding.
                    position = new int[]{getPaddingLeft() + (int) (col * cellW), getPaddingTop() + (int) (row * cellH)};
                }
            }
            mPositions.add(position);
        }
    }

    /**
     * True when every cell of the cols x rows block starting at col,row is unused; callers choose
     * col and row so the block stays within the array.
     */
    private boolean isFree(boolean[][] used, int col, int row, int cols, int rows) {
        for (int x = col; x < col + cols; x++) {
            for (int y = row; y < row + rows; y++) {
                if (used[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    public interface Adapter {
        int getCount();

        View getView(int position, View view);
    }
}
