package com.lannonix.unicorn.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image under a square or round focus frame in the middle of the view; dragging moves
 * the image. getCropBitmap returns the part inside the frame.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFocusRect = new RectF();
    private final Matrix mMatrix = new Matrix();
    private Style mStyle = Style.RECTANGLE;
    private Bitmap mBitmap;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(0xAA000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setStrokeWidth(2);
    }

    public void setFocusStyle(Style style) {
        mStyle = style;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * 0.8f;
        mFocusRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitImage();
    }

    /**
     * Scales the image so it covers the frame, centred on it.
     */
    private void fitImage() {
        if (mBitmap == null || mFocusRect.isEmpty()) {
            return;
        }
        float scale = Math.max(mFocusRect.width() / mBitmap.getWidth(), mFocusRect.height() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mFocusRect.centerX() - mBitmap.getWidth() * scale / 2,
                mFocusRect.centerY() - mBitmap.getHeight() * scale / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                setImageMatrix(mMatrix);
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        if (mStyle == Style.CIRCLE) {
            path.addCircle(mFocusRect.centerX(), mFocusRect.centerY(), mFocusRect.width() / 2, Path.Direction.CW);
        } else {
            path.addRect(mFocusRect, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawPaint(mMaskPaint);
        canvas.restore();
        canvas.drawPath(path, mBorderPaint);
    }

    /**
     * The image inside the frame at outWidth x outHeight; a round frame gives a round image unless
     * a rectangle is asked for.
     */
    public Bitmap getCropBitmap(int outWidth, int outHeight, boolean saveRectangle) {
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (mBitmap == null) {
            return out;
        }
        Canvas canvas = new Canvas(out);
        if (mStyle == Style.CIRCLE && !saveRectangle) {
            Path circle = new Path();
            circle.addCircle(outWidth / 2f, outHeight / 2f, Math.min(outWidth, outHeight) / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
        }
        Matrix matrix = new Matrix(mMatrix);
        matrix.postTranslate(-mFocusRect.left, -mFocusRect.top);
        matrix.postScale(outWidth / mFocusRect.width(), outHeight / mFocusRect.height());
        canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
