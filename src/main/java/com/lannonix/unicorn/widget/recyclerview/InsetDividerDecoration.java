/*
 * Draws a filled bar of the given height and colour below each visible item whose ViewHolder is an
 * instance of the given class. Only those items reserve that height. The bar starts inset from the
 * item's left edge, ends at the parent's right padding and is drawn over the children.
 */
package com.lannonix.unicorn.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 只在 ViewHolder 属于给定类的项下方画分割线，左侧缩进 inset 像素。
 */
public class InsetDividerDecoration extends RecyclerView.ItemDecoration {

    private final Class<?> mHolderClass;
    private final int mHeight;
    private final int mInset;
    private final Paint mPaint = new Paint();

    public InsetDividerDecoration(Class<?> holderClass, int height, int inset, int color) {
        mHolderClass = holderClass;
        mHeight = height;
        mInset = inset;
        mPaint.setColor(color);
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        // isInstance also matches subclasses of the holder class.
        return holder != null && mHolderClass.isInstance(holder);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                int bottom = child.getBottom();
                // The top of the bar is the child's bottom, which is the space getItemOffsets
                // added for this holder type.
                c.drawRect(child.getLeft() + mInset, bottom, right, bottom + mHeight, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items of other holder types get no extra space.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mHeight : 0);
    }
}
