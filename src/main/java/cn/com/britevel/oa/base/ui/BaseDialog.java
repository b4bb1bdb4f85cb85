/*
 * Dialog showing a given layout with no title bar and a transparent window background, so only the
 * layout's own shape shows. setGravity places the window, e.g. Gravity.BOTTOM to pin it to the
 * bottom edge.
 */
package cn.com.britevel.oa.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * 无标题、透明背景的对话框，内容为给定布局
 */
public class BaseDialog extends Dialog {
    private final int layoutId;

    public BaseDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }
}
