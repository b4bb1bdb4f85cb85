/*
 * Displays images loaded by Universal Image Loader as avatars. With isRoundCorner the bitmap is
 * wrapped in AvatarDrawable, a centre-cropped circle; otherwise it goes into a plain
 * BitmapDrawable. In both cases an offline contact gets a zero-saturation colour filter, so the
 * image shows in greyscale.
 */
package com.lannonix.unicorn.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded head image round (or square when not round-cornered), in grey when the contact
 * is offline.
 */
public class AvatarDisplayer implements BitmapDisplayer {

    private final boolean isOnline;
    private final boolean isRoundCorner;

    public AvatarDisplayer(boolean isOnline, boolean isRoundCorner) {
        this.isOnline = isOnline;
        this.isRoundCorner = isRoundCorner;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (isRoundCorner) {
            imageAware.setImageDrawable(new AvatarDrawable(bitmap, isOnline));
        } else {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (!isOnline) {
                drawable.setColorFilter(grayFilter());
            }
            imageAware.setImageDrawable(drawable);
        }
    }

    /**
     * Saturation 0 maps every pixel to its grey value; each call makes a new filter.
     */
    static ColorFilter grayFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * The bitmap cropped to a circle filling the bounds; grey when not online.
     */
    public static class AvatarDrawable extends Drawable {

        private final Bitmap mBitmap;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final BitmapShader mShader;

        public AvatarDrawable(Bitmap bitmap, boolean isOnline) {
            mBitmap = bitmap;
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
            if (!isOnline) {
                mPaint.setColorFilter(grayFilter());
            }
        }

        /**
         * Maps the bitmap's centred square onto the shorter side of the bounds. Trace: a 200x100
         * bitmap in 50x50 bounds at (10,10) gives side 100 and scale 0.5. The translate of (-50,
         * 0) drops the left 50 px, scaling turns it into (-25, 0), and the bounds offset moves it
         * to (-15, 10).
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            float scale = (float) Math.min(bounds.width(), bounds.height()) / side;
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(mBitmap.getWidth() - side) / 2f, -(mBitmap.getHeight() - side) / 2f);
            matrix.postScale(scale, scale);
            matrix.postTranslate(bounds.left, bounds.top);
            mShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The circle spans the shorter side and is anchored at the top-left of the bounds; in
            // the trace above it has radius 25, centred at (35, 35).
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            // Reports the whole bitmap's size, not the square that is drawn.
            return mBitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mBitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // A filter set here replaces the grey filter applied in the constructor.
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the area outside the circle is left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
