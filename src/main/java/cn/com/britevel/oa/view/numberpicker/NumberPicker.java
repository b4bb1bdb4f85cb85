package cn.com.britevel.oa.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 系统 NumberPicker，数值改变时一并回调显示当前值的输入框
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal, getInputText());
            }
        });
    }

    private EditText getInputText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                return (EditText) getChildAt(i);
            }
        }
        return null;
    }
}
