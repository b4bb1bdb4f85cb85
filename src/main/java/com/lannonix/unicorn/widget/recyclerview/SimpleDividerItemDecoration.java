/*
 * Paints a 1 px light grey line across the parent's padded width under each visible item. The same
 * 1 px is reserved below every item, so the line sits in its own space and does not cover the next
 * item.
 */
package com.lannonix.unicorn.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每一项下方一条 1 像素的灰色分割线。
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    /**
     * Height in pixels, shared by drawing and offsets so the two stay equal.
     */
    private final int mHeight = 1;

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(0xFFDDDDDD);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Placed after the child's bottom margin, in the space reserved by getItemOffsets.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }
}
