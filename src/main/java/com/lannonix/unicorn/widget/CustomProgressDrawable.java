/*
 * Drawable that draws a bitmap scaled to its bounds and rotated about their centre, advancing the
 * angle by 8 degrees after each draw. It only turns while something keeps redrawing it, as
 * CustomSwipeRefreshLayout does.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Refresh indicator: the given bitmap turning about its centre a little on each draw.
 */
public class CustomProgressDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mSize;
    private Bitmap mBitmap;
    private float mDegrees;

    public CustomProgressDrawable(Context context, View parent) {
        // 40dp rounded to pixels; this is both the intrinsic width and the intrinsic height.
        mSize = Math.round(40 * context.getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            // With no bitmap nothing is drawn and the angle does not advance.
            return;
        }
        Rect bounds = getBounds();
        canvas.save();
        canvas.rotate(mDegrees, bounds.exactCenterX(), bounds.exactCenterY());
        // A null source rectangle draws the whole bitmap stretched to the bounds.
        canvas.drawBitmap(mBitmap, null, bounds, mPaint);
        canvas.restore();
        // At 8 degrees per draw, one full turn takes 45 draws; the modulo keeps the angle in 0 to
        // 359.
        mDegrees = (mDegrees + 8) % 360;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
