/*
 * Draws one gesture-lock node as a centered bitmap chosen by its state: normal, selected or error.
 * onSizeChanged caches the centre that doDraw positions against, and the arrow drawing hook is
 * overridden with an empty body.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.com.britevel.oa.R;

public class MyStyleLockView2 extends GestureLockView {
    private Paint paint = new Paint(
            Paint.ANTI_ALIAS_FLAG
    );

    private int width, height, centerX, centerY;

    public MyStyleLockView2(Context context) {
        // Both shorter constructors chain to the three-argument one.
        this(context, null);
    }

    public MyStyleLockView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyStyleLockView2(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Cached so doDraw only subtracts half the image width, e.g. a 120×120 view gives centre
        // (60,60).
        centerX = width / 2;
        centerY = height / 2;
    }

    @Override
    protected void doDraw(LockerState state, Canvas canvas) {
        // Every state's image is placed using this one width on both axes, so the three drawables
        // need the same square size. For example, an 80-pixel image in a 120×120 view is drawn at
        // (20,20).
        int bitmap_width = BitmapFactory.decodeResource(getResources(), R.drawable.round_original).getWidth();
        switch (state) {
            case LOCKER_STATE_NORMAL:
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.round_original), centerX - bitmap_width / 2, centerY - bitmap_width / 2, paint);
                break;
            case LOCKER_STATE_SELECTED:
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.round_click), centerX - bitmap_width / 2, centerY - bitmap_width / 2, paint);
                break;
            case LOCKER_STATE_ERROR:
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.round_click_error), centerX - bitmap_width / 2, centerY - bitmap_width / 2, paint);
                break;
            // Any other state draws nothing.
            default:
                break;
        }
    }

    @Override
    protected void doArrowDraw(Canvas canvas) {

    }

}
