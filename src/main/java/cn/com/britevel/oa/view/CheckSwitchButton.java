/*
 * A Switch subclass with no added behavior; its constructors only pass through, and the
 * two-argument one allows XML inflation.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮（选中即打开）
 */
public class CheckSwitchButton extends Switch {

    public CheckSwitchButton(Context context) {
        super(context);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
