/*
 * Lays out up to nine square image cells, three per row, or two per row when there are exactly
 * four. setImagesData replaces every child, sets the column count and leaves loading each picture
 * to the ApplicationBean. onMeasure and onLayout size cells with the same formula, so the measured
 * and placed sizes agree. Each cell reports its index to the listener set at tap time.
 */
package com.lannonix.unicorn.widget.coworkers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannonix.unicorn.bean.ApplicationBean;

import java.util.List;

/**
 * Square picture cells of a coworker post, three to a row (two for four pictures), at most nine.
 * A tapped cell reports its index.
 */
public class NineGridlayout extends ViewGroup {

    public interface OnChildImageClickListener {
        void onClickChild(int index);
    }

    private static final int MAX_COUNT = 9;
    private final int mGap;
    private int mColumns = 3;
    private OnChildImageClickListener mListener;

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap between cells is 4 dp in pixels.
        mGap = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnChildImageClickListener(OnChildImageClickListener listener) {
        mListener = listener;
    }

    public void setImagesData(List<String> images, ApplicationBean applicationBean) {
        removeAllViews();
        // Images past the ninth are not shown.
        int count = Math.min(images.size(), MAX_COUNT);
        // Four pictures form a 2x2 block instead of a row of three plus one.
        mColumns = count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickChild(index);
                    }
                }
            });
            addView(imageView);
            applicationBean.loadCoworkerImage(imageView, images.get(i));
        }
    }

    private int cellSize(int width) {
        // The width is always divided by three, even with two columns, so a four-picture block is
        // two cells plus one gap wide. For example, width 300 with gap 8 gives (300 - 16) / 3 =
        // 94.
        return (width - mGap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // Ceiling division: 5 children in 3 columns give 2 rows.
        int rows = (getChildCount() + mColumns - 1) / mColumns;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Height is the rows of cells plus the gaps between them, for example 2 × 94 + 8 = 196. No
        // children give 0.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // The column comes from the remainder and the row from the quotient, so index 4 with 3
            // columns sits at column 1, row 1.
            int left = (i % mColumns) * (cell + mGap);
            int top = (i / mColumns) * (cell + mGap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
