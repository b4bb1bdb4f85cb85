/*
 * Wraps a PopupWindow that is built through a builder. The builder collects a content view and a
 * focusable flag, create() builds a wrap-content window from them, and the wrapper then only shows
 * and dismisses it.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 以 PopupWindowBuilder 构建的弹出窗口（内容宽高自适应）
 */
public class CustomPopWindow {
    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindowBuilder builder) {
        popupWindow = new PopupWindow(builder.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(builder.focusable);
        // The same flag also sets outside-touchability, so both are on by default and are turned
        // off together.
        popupWindow.setOutsideTouchable(builder.focusable);
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private View view;
        private boolean focusable = true;

        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
