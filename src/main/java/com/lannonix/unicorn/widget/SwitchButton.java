/*
 * Draws a two-state switch as one of two bitmap resources and sizes itself to the on-state bitmap.
 * The starting state comes from the default_value styled attribute. init must run before measuring
 * or drawing, because onMeasure and onDraw read the bitmaps and the paint it creates. setChecked
 * is the only path that changes the state: it notifies the registered listener, then asks for a
 * redraw.
 */
package com.lannonix.unicorn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lannonix.unicorn.uicomponent.R;

public class SwitchButton extends View {

    public interface OnChangeListener {
        public abstract void onChange(SwitchButton sb, boolean state);
    }

    private boolean mChecked = true;
    private Paint mPaint = null;
    private OnChangeListener mListener = null;

    private Bitmap mSwitchOn;
    private Bitmap mSwitchOff;

    private boolean mFlag = false;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);

        // Falls back to true when the attribute is absent, matching the field's initial value.
        mChecked = array.getBoolean(R.styleable.SwitchButton_default_value, true);

        array.recycle();

        init();
    }

    public void init() {

        mSwitchOn = BitmapFactory.decodeResource(getResources(), R.drawable.ic_content_option_open);
        mSwitchOff = BitmapFactory.decodeResource(getResources(), R.drawable.ic_content_option_close);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(255);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the view is always exactly the size of the on bitmap.
        // The off bitmap is drawn from the same top-left origin.
        setMeasuredDimension(mSwitchOn.getWidth(), mSwitchOn.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mChecked) {
            canvas.drawBitmap(mSwitchOn, 0, 0, mPaint);
        } else {
            canvas.drawBitmap(mSwitchOff, 0, 0, mPaint);
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public void setChecked(boolean status) {
        // This reads as (!mChecked) == status, which holds only when status differs from the
        // current state. For example, with mChecked true and status false, false == false passes.
        // Setting the current state again fires no callback and no redraw.
        if (!mChecked == status) {
            mChecked = status;
            if (mListener != null) {
                // The listener sees the new state before the redraw is requested.
                mListener.onChange(this, mChecked);
            }
            invalidate();
        }
    }

    public boolean getChecked() {
        return mChecked;
    }
}
