/*
 * Full-screen popup built from a layout id. Any tap on the root view dismisses it, and its
 * backdrop is transparent unless setAlpha tints it.
 */
package cn.com.britevel.oa.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

    private int layoutId;

    private View popView;

    protected Activity mActivity;

    public BasePopupWindow(Activity activity, int id) {
        this.mActivity = activity;
        this.layoutId = id;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root layout's own layout params are not applied.
        popView = inflater.inflate(layoutId, null);
        setContentView(popView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Starts fully transparent. Focusable and outside-touchable are set so that taps and back
        // presses reach the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        //给最外层的布局设置点击事件
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the root view close the popup. Child views with their own click
                // listeners handle their taps first.
                dismiss();
            }
        });
    }

    protected final void setAlpha(int alpha) {
        // alpha runs from 0 to 255 over black. For example, 128 gives a half-opaque black
        // backdrop.
        ColorDrawable dw = new ColorDrawable(Color.argb(alpha, 0, 0, 0));
        setBackgroundDrawable(dw);
    }

    /**
     * Searches only the popup's inflated view, not the activity's views.
     */
    protected final View findViewById(int id) {
        return popView.findViewById(id);
    }
}
