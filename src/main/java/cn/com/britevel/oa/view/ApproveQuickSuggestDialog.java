/*
 * Untitled, cancelable dialog for entering an approval opinion, with a checkbox for sending email.
 * The constructor inflates the layout, binds the four views and labels the confirm button with the
 * given name. Cancel dismisses the dialog. Confirm passes the checkbox state and the trimmed
 * opinion text to the registered listener and leaves the dialog open, so the listener must close
 * it. Focusing the text field shows the soft keyboard.
 */
package cn.com.britevel.oa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.britevel.oa.R;

public class ApproveQuickSuggestDialog extends Dialog implements View.OnClickListener{
	
	/**建议取消*/
	private final TextView mApprove_quick_suggest_cancel;
	/**建议同意*/
	private final TextView mApprove_quick_suggest_agree;
	/**发邮件*/
	private final CheckBox mApprove_quick_suggest_email_cb;
	/**建议内容*/
	private final EditText mApprove_quick_suggest_edit;
	
	
	/**
	 * Only one listener is held; setting a new one replaces the old, and with null the confirm
	 * button does nothing.
	 */
	private OnQuickSuggestApproveClickListener mOnQuickSuggestApproveClickListener;
	

	public ApproveQuickSuggestDialog(Context context, int theme, final String approveName) {
		// Delegates with isAgree false, so the opinion field starts empty.
		this(context, theme, approveName, false);
	}
	
	public ApproveQuickSuggestDialog(Context context, int theme, final String approveName, final boolean isAgree) {
		super(context, theme);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.approve_quick_suggest_dialog, null);
        
        // Must run before setContentView, because Android does not allow a window feature to be
        // requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);
		this.setContentView(layout);
		
		mApprove_quick_suggest_cancel = (TextView)layout.findViewById(R.id.approve_quick_suggest_cancel);
		mApprove_quick_suggest_agree = (TextView)layout.findViewById(R.id.approve_quick_suggest_agree);
		mApprove_quick_suggest_edit = (EditText)layout.findViewById(R.id.approve_quick_suggest_edit);
		mApprove_quick_suggest_email_cb = (CheckBox)layout.findViewById(R.id.approve_quick_suggest_email_cb);
		
		mApprove_quick_suggest_cancel.setOnClickListener(this);
		mApprove_quick_suggest_agree.setText(approveName);
		mApprove_quick_suggest_agree.setOnClickListener(this);
		if(isAgree){
			// Fills in the agree text in advance when the caller opens the dialog for approval.
			mApprove_quick_suggest_edit.setText("同意");
		}
		mApprove_quick_suggest_edit.setFocusable(true); //可获取焦点
		mApprove_quick_suggest_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// Keeps the soft keyboard visible while the field has focus.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					// The cursor goes to the end of the text.
					mApprove_quick_suggest_edit.setSelection(mApprove_quick_suggest_edit.getText().length());
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// 快速审批取消
			case R.id.approve_quick_suggest_cancel:
				dismiss();
				break;
			// 快速审批同意
			case R.id.approve_quick_suggest_agree:
				if (null != mOnQuickSuggestApproveClickListener) {
					// The text is trimmed, so "  同意 " arrives as "同意"; the dialog is not dismissed
					// here.
					mOnQuickSuggestApproveClickListener.onQuickSuggestApproveClick(mApprove_quick_suggest_email_cb.isChecked(), mApprove_quick_suggest_edit.getText().toString().trim());
				}
				break;
		}
		
	}

	public OnQuickSuggestApproveClickListener getOnQuickSuggestApproveClickListener() {
		return mOnQuickSuggestApproveClickListener;
	}

	public void setOnQuickSuggestApproveClickListener(
			OnQuickSuggestApproveClickListener onQuickSuggestApproveClickListener) {
		this.mOnQuickSuggestApproveClickListener = onQuickSuggestApproveClickListener;
	}



	/**
	 * 快速审批意见监听器
	 */
	public interface OnQuickSuggestApproveClickListener{
		
		/**
		 * 快速审批意见确定
		 */
		public void onQuickSuggestApproveClick(final boolean isEmailChecked, final String suggestText);
	}
}
