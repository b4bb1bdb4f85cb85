/*
 * Screen-size helpers: display metrics, dip-to-pixel conversion, and a one-shot pass after layout
 * that shrinks text that overflows its TextView. That pass walks the whole view tree below the
 * given view.
 */
package com.lannonix.unicorn.tools;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ScreenUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input. For
        // example, 11 dip at density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 布局完成后缩小 view 中放不下一行的文字（菜单按钮等），使其在宽度内完整显示
     */
    public static void addOnGlobalLayout(Context context, final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first because setTextSize triggers another layout,
                // which would otherwise call fitText again on every pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fitText(view);
            }
        });
    }

    private static void fitText(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // available is the content width inside the horizontal padding. Views that have not
            // been laid out (width 0) are left alone.
            int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            float width = textView.getPaint().measureText(textView.getText().toString());
            if (available > 0 && width > available) {
                // Scales the size by the ratio of room to text width. For example, 40px text
                // measuring 250px in 200px of room becomes 32px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * available / width);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                fitText(group.getChildAt(i));
            }
        }
    }
}
