/*
 * Shows a title-only confirmation dialog built from a custom layout and exposes its two button
 * areas so callers can attach their own click handlers. The public constructors inflate the
 * layout, set the title and show the dialog at once, so the listener setters act on a dialog that
 * is already on screen.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;

public class DialogNextMonth extends Dialog {

    private RelativeLayout sure, cancel;
    private TextView title;
    private String titleStr;

    public DialogNextMonth(Context context, String titleStr) {
        super(context);
        // The title feature is dropped before any content is set, and the transparent background
        // lets the layout's own shape show instead of the default frame.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.titleStr = titleStr;
        setCustomDialog();
        show();
    }

    public DialogNextMonth(Context context, int theme, String titleStr) {
        super(context, theme);
        this.titleStr = titleStr;
        setCustomDialog();
        show();
    }

    protected DialogNextMonth(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_canteen_nextmonth, null);
        title = (TextView) mView.findViewById(R.id.dialog_canteen_title);
        title.setText(titleStr);
        sure = (RelativeLayout) mView.findViewById(R.id.positiveButton);
        cancel = (RelativeLayout) mView.findViewById(R.id.negativeButton);
        super.setContentView(mView);
    }

    /**
     * Handlers go on the RelativeLayout containers, so the whole button area responds to a tap,
     * not just its text.
     */
    public void setOnPositiveListener(android.view.View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }

    public void setOnNegativeListener(android.view.View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

}
