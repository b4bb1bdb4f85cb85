/*
 * Tracks the soft keyboard through layout changes. keyboardHeight measures the gap between the
 * bottom of the root view and the bottom of the visible window frame. Both listeners treat a gap
 * larger than a quarter of the root height as a shown keyboard. closeInputMethod hides the
 * keyboard for whichever view has focus.
 */
package cn.com.britevel.oa.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘：由根布局可见区域的变化判断键盘显示与高度（超过根布局高度的 1/4 视为显示）
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyWordListener {
        void hasShow(boolean isShow);

        void onShowed(int height);
    }

    /** 键盘第一次显示时回调其高度 */
    public static void getSoftKeyboardHeight(final View rootView, final OnSoftKeyWordListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = keyboardHeight(rootView);
                if (height > rootView.getRootView().getHeight() / 4) {
                    // The listener removes itself before the callback, so onShowed fires only on
                    // the first layout that crosses the threshold and hasShow is never called
                    // here.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onShowed(height);
                }
            }
        });
    }

    /** 键盘每次显示或隐藏时回调 */
    public static void doMonitorSoftKeyWord(final View rootView, final OnSoftKeyWordListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so nothing is reported until the keyboard first appears. After that,
            // each change is reported once, and repeated layouts in the same state are not. This
            // listener is never removed.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                boolean show = keyboardHeight(rootView) > rootView.getRootView().getHeight() / 4;
                if (show != shown) {
                    shown = show;
                    listener.hasShow(show);
                }
            }
        });
    }

    private static int keyboardHeight(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // Example: root height 2000 and visible bottom 1200 give 800, above the threshold of 500.
        // A 100-pixel gap on its own stays below it.
        return rootView.getRootView().getHeight() - rect.bottom;
    }

    public static void closeInputMethod(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
