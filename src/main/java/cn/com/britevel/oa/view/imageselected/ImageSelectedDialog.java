/*
 * Shows a dialog with three choices and reports the tapped one to a Listener as an index. Neither
 * the back key nor an outside touch can close it, and onClick does not dismiss it, so closing is
 * left to the listener.
 */
package cn.com.britevel.oa.view.imageselected;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.britevel.oa.R;

public class ImageSelectedDialog extends Dialog implements android.view.View.OnClickListener {
    private Activity mActivity;
    private View picBtn;
    private View cameraBtn;
    private View cancleBtn;
    private Listener listener;

    public ImageSelectedDialog(Activity context, Listener listener) {
        super(context, R.style.MyDialogStyleBottom2);
        mActivity = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imageselected);
        Window window = this.getWindow();
        // Removes the decor view's padding so the content can span the full width set on the next
        // line.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mActivity.getWindowManager();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The attributes object is the same one setGravity just wrote, so this bottom gravity
        // replaces CENTER before the window is added.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initListener();
    }

    private void initView() {
        picBtn = findViewById(R.id.dialog_imageselected_pic_tv);
        cameraBtn = findViewById(R.id.dialog_imageselected_camera_tv);
        cancleBtn = findViewById(R.id.dialog_imageselected_cancle_tv);
    }

    private void initListener() {
        picBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Maps taps to indexes: picture is 0, camera is 1 and cancel is 2. With a null listener,
        // taps are ignored.
        if (v == picBtn) {
            if (listener != null) {
                listener.onClick(0);
            }
        } else if (v == cameraBtn) {
            if (listener != null) {
                listener.onClick(1);
            }
        } else if (v == cancleBtn) {
            if (listener != null) {
                listener.onClick(2);
            }
        }
    }

    public interface Listener {
        void onClick(int position);
    }
}
