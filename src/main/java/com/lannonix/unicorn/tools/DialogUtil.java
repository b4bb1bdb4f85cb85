/*
 * Builds dialogs and toasts from the app's own layouts: a waiting dialog, a dialog with a circular
 * progress bar, a custom-view toast and a stock ProgressDialog. The two dialog builders return
 * null when the activity is null or finishing. They return the dialog without calling show(), so
 * the caller shows it.
 */
package com.lannonix.unicorn.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.roundprogressbar.RoundProgressBar;

public class DialogUtil {
    /**
     * Holds the bar from the most recent progress dialog; each call to the three-argument
     * showDialog overwrites it, so only the latest dialog's bar is reachable here.
     */
    private static RoundProgressBar roundProgressBar;
    private static ProgressBar progressBar;

    public static Dialog showDialog(Activity activity) {
        return showDialog(activity, activity.getString(R.string.waiting));
    }

    public static Dialog showDialog(Activity context, String msg) {
        Dialog dialog = null;
        // A null or finishing activity gets no dialog, and the caller receives null.
        if (context != null && !context.isFinishing()) {
            dialog = new Dialog(context, R.style.common_dialog);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = mInflater.inflate(
                    R.layout.dialog_layout, null);
            TextView tv = (TextView) contentView
                    .findViewById(R.id.dialog_text);
            if (!TextUtils.isEmpty(msg)) {
                tv.setText(msg);
            }

            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // Width and height are raw pixel values, not density-independent units.
            lp.width = 300;
            lp.height = 300;
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    public static Dialog showDialog(Activity context, String msg, int progress) {
        Dialog dialog = null;
        if (context != null && !context.isFinishing()) {
            dialog = new Dialog(context, R.style.common_dialog);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = mInflater.inflate(
                    R.layout.progress_dialog_layout, null);

            roundProgressBar = (RoundProgressBar) contentView
                    .findViewById(R.id.dialog_progress);
            // These sizes are pixel values written into the inflated layout params before the view
            // is attached to the dialog.
            roundProgressBar.getLayoutParams().height = 180;
            roundProgressBar.getLayoutParams().width = 180;
            roundProgressBar.setTextIsDisplayable(false);
            roundProgressBar.setTextSize(15);

            TextView tv = (TextView) contentView
                    .findViewById(R.id.dialog_text);
            // progress is applied once when the dialog is built.
            roundProgressBar.setProgress(progress);
            if (!TextUtils.isEmpty(msg)) {
                tv.setText(msg);
            }


            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = 300;
            lp.height = 300;
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    public static Toast showCommonToast(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        // makeText supplies the duration, but setView replaces its default view, so the message is
        // also written into the custom TextView; the toast is shown before it is returned.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        TextView tv = (TextView) view.findViewById(R.id.view_toast_text);
        tv.setText(message);
        toast.show();
        return toast;
    }

    public static Toast showCommonToast(Context context, int message) {
        return showCommonToast(context, context.getString(message));
    }


    /**
     * Shown at once by ProgressDialog.show with no title and an indeterminate flag of false.
     */
    public static ProgressDialog ShowLoading(Context context, String message) {
        return ProgressDialog.show(context, null, message, false);
    }
}
