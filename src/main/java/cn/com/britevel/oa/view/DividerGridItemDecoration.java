/*
 * Draws grid dividers on a RecyclerView. getItemOffsets reserves a strip as thick as the divider
 * to the right of and below every item, and onDraw paints the divider drawable into those strips
 * for each visible child. The drawable is the theme's list divider or a given resource; if it
 * resolves to null, no space is reserved and nothing is drawn.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的分隔线：每项的右边与下边各画一条（默认为系统列表分隔线）
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerGridItemDecoration(Context context, int drawableId) {
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Thickness comes from the intrinsic height, floored at 1 px, so a drawable with no
        // intrinsic size (-1) still draws a hairline; the same value is used for both strips.
        int size = Math.max(1, divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The horizontal strip runs past the right edge by one thickness to fill the corner
            // where it meets the vertical strip.
            int right = child.getRight() + params.rightMargin + size;
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + size);
            divider.draw(c);
            int vLeft = child.getRight() + params.rightMargin;
            divider.setBounds(vLeft, child.getTop() - params.topMargin, vLeft + size, child.getBottom() + params.bottomMargin);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int size = divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
        outRect.set(0, 0, size, size);
    }
}
