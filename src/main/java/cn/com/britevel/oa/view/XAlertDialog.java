/*
 * Shows a confirmation dialog with an optional title, an HTML message, an optional plain extra
 * message and up to two buttons. Chainable setters only store values in fields. onCreate inflates
 * the layout, and initData copies those fields into the views, so settings made after the dialog
 * is first shown are not applied. Clicking either button runs that button's listener and then
 * cancels the dialog. The nested Create helper keeps one static reference and dismisses the
 * previous dialog, if it is still showing, before building a new one.
 */
package cn.com.britevel.oa.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.britevel.oa.R;

public class XAlertDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Styles choose which buttons initData reveals. Any other value matches no case in the switch,
     * so both buttons and the separator stay hidden.
     */
    public static final int STYLE_OK_CANCEL = 1;
    public static final int STYLE_OK = 2;
    public static final int STYLE_CANCEL = 3;

    private String title, message, okText, cancelText, extraMessage;
    private View.OnClickListener okListener, cancelListener;

    private int style = STYLE_OK_CANCEL;
    private int okTextColor, cancelTextColor;
    private int msgGravity = Gravity.CENTER_HORIZONTAL;
    private int extraMsgGravity = Gravity.CENTER_HORIZONTAL;
    private Context context;
    private TextView titleView;
    private View view_below_title;
    private TextView msgView, extraMsgView;
    private Button okBtn, cancelBtn;
    private View lineBtn;

    /**
     * The context must be an Activity, because onCreate casts it to one to reach the window
     * manager. Any other Context throws ClassCastException on first show.
     */
    public XAlertDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom2);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alterdialog);
        Window window = this.getWindow();
        // Full width and wrapped height, centred on screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager m = ((Activity) context).getWindowManager();
        m.getDefaultDisplay();
        window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Touches outside the dialog do nothing. The back key can still cancel it, because
        // setCancelable is not called here.
        setCanceledOnTouchOutside(false);
        // initView must run first, because initListener and initData both use the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.dialog_alter_title_tv);
        view_below_title = findViewById(R.id.view_below_title);
        msgView = (TextView) findViewById(R.id.dialog_alter_msg_tv);
        extraMsgView = (TextView) findViewById(R.id.dialog_alter_extra_msg_tv);
        cancelBtn = (Button) findViewById(R.id.dialog_alter_cancel_btn);
        okBtn = (Button) findViewById(R.id.dialog_alter_confirm_btn);
        lineBtn = findViewById(R.id.dialog_alter_line_btn);
    }

    private void initListener() {
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    /**
     * Hides the title, divider, message, both buttons and the separator, then reveals only what
     * has content. Null and empty strings both count as absent for TextUtils.isEmpty. extraMsgView
     * is not hidden here, so when no extra message is set it keeps the visibility the layout gives
     * it.
     */
    private void initData() {
        titleView.setVisibility(View.GONE);
        view_below_title.setVisibility(View.GONE);
        msgView.setVisibility(View.GONE);
        okBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        lineBtn.setVisibility(View.GONE);
        // The title and the divider beneath it are shown or hidden together.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            view_below_title.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(message)) {
            // The message is parsed as HTML. The LinkMovementMethod set below makes any links in
            // it clickable.
            msgView.setText(Html.fromHtml(message));
            msgView.setVisibility(View.VISIBLE);
            msgView.setGravity(msgGravity);
            // With no title, the message gets R.dimen.y20 of padding on both top and bottom,
            // replacing the layout's padding on all sides.
            if (titleView.getVisibility() != View.VISIBLE) {
                int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.y20);
                msgView.setPadding(0, paddingSize, 0, paddingSize);
            }
            msgView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!TextUtils.isEmpty(extraMessage)) {
            // Unlike the main message, the extra message is set as plain text.
            extraMsgView.setText(extraMessage);
            extraMsgView.setVisibility(View.VISIBLE);
            extraMsgView.setGravity(extraMsgGravity);
        }
        // An empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(okText)) {
            okBtn.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        // Colours are applied only when non-zero. The default 0 keeps the layout's text colour.
        if (okTextColor != 0) {
            okBtn.setTextColor(okTextColor);
        }
        if (cancelTextColor != 0) {
            cancelBtn.setTextColor(cancelTextColor);
        }
        // The separator line only appears when both buttons are shown.
        switch (style) {
            case STYLE_OK:
                okBtn.setVisibility(View.VISIBLE);
                break;
            case STYLE_CANCEL:
                cancelBtn.setVisibility(View.VISIBLE);
                break;
            case STYLE_OK_CANCEL:
                okBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                lineBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okBtn) {
            if (okListener != null) {
                okListener.onClick(okBtn);
            }
            cancel();
        } else if (v == cancelBtn) {
            if (cancelListener != null) {
                cancelListener.onClick(cancelBtn);
            }
            cancel();
        }
    }

    /**
     * Each setter only stores its value and returns this for chaining. Call them before the first
     * show(), because the views are filled once, in onCreate.
     */
    public XAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public XAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public XAlertDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    public XAlertDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public XAlertDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public XAlertDialog setOkTextColor(int okTextColor) {
        this.okTextColor = okTextColor;
        return this;
    }

    public XAlertDialog setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public XAlertDialog setMessageGravity(int gravity) {
        this.msgGravity = gravity;
        return this;
    }

    public XAlertDialog setExtraMsgGravity(int gravity) {
        this.extraMsgGravity = gravity;
        return this;
    }

    public XAlertDialog setExtraMessage(String message) {
        this.extraMessage = message;
        return this;
    }

    public XAlertDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public XAlertDialog setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    /**
     * Factory helpers that share one static dialog reference. Each helper dismisses the previous
     * dialog if it is still showing and then builds a new one with the chosen button style. None
     * of them shows the dialog, so the caller must still call show().
     */
    public static class Create {
        private static XAlertDialog alertDialog;

        public static XAlertDialog showOkDialog(Context context, String title, String message) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = new XAlertDialog(context).
                    setTitle(title).setMessage(message).setStyle(STYLE_OK);
            return alertDialog;
        }

        public static XAlertDialog showCancelDialog(Context context, String title, String message) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = new XAlertDialog(context).
                    setTitle(title).setMessage(message).setStyle(STYLE_CANCEL);
            return alertDialog;
        }

        public static XAlertDialog showOkCancelDialog(Context context, String title, String message) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = new XAlertDialog(context).
                    setTitle(title).setMessage(message).setStyle(STYLE_OK_CANCEL);
            return alertDialog;
        }
    }
}
