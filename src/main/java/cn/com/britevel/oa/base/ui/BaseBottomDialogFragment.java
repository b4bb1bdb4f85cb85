/*
 * Base dialog fragment whose dialog spans the full width and sits at the bottom of the screen,
 * filled with the view that subclasses supply.
 */
package cn.com.britevel.oa.base.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.britevel.oa.R;

/**
 * 从底部平缓进入的Dialogfragment
 */

public abstract class BaseBottomDialogFragment extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = getBottomDialog();
        return dialog;
    }

    public Dialog getBottomDialog() {
        // Uses the MyDialogStyleBottom theme and calls getDialogView once per dialog that is
        // created.
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
        dialog.setContentView(getDialogView());
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * A placeholder text view is returned unless a subclass overrides this method.
     */
    public View getDialogView() {
        TextView v = new TextView(getActivity());
        v.setText("Fragment must Override getView");
        return v;
    }
}
