/*
 * Keeps one ProgressDialog per token in a static map. show builds and shows a new dialog, update
 * sets progress on the token's dialog, and dismiss removes and closes it. When the user cancels a
 * dialog, the token is reported to the listener. The map is not synchronized, so calls belong on
 * the main thread, where dialogs are shown.
 */
package com.velnevik.base.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnevik.base.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求一个进度框，以请求为键；用户取消进度框时通知监听者
 */
public class JqRequestProgressDialog {

    public interface JqProgressDialogCancelListener {
        void onProgressCanceled(Object token);
    }

    private static final Map<Object, ProgressDialog> dialogs = new HashMap<Object, ProgressDialog>();

    public static void show(Context context, final Object token, ProgressMode mode, String message,
                            final JqProgressDialogCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(mode == ProgressMode.horizontal ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        // Only horizontal gives determinate progress; none and indeterminate both get an
        // indeterminate spinner here.
        dialog.setIndeterminate(mode != ProgressMode.horizontal);
        // A null message falls back to the library's loading text.
        dialog.setMessage(message == null ? context.getString(R.string.loading_please_waiting) : message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onProgressCanceled(token);
                }
            }
        });
        // Replacing a dialog under the same token closes the old one first, so one token never has
        // two dialogs showing from here.
        dismiss(token);
        dialogs.put(token, dialog);
        dialog.show();
    }

    /**
     * @param progress 当前进度（0-100）
     */
    public static void update(Object token, Integer progress, int secondaryProgress) {
        ProgressDialog dialog = dialogs.get(token);
        // A null progress or an unknown token leaves everything unchanged. The values fall in the
        // dialog's default range of 0 to 100.
        if (dialog != null && progress != null) {
            dialog.setProgress(progress);
            dialog.setSecondaryProgress(secondaryProgress);
        }
    }

    public static void dismiss(Object token) {
        // Removing first keeps the map from holding a dialog that this call closes.
        ProgressDialog dialog = dialogs.remove(token);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
