/*
 * Single shared holder for a progress dialog. Each showDialog first dismisses and drops any dialog
 * it holds, then builds and shows a new one, so at most one dialog is tracked at a time. Outside
 * touches never close it, and the back key closes it only when it is cancelable.
 */
package cn.com.britevel.oa.view;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
	private ProgressDialog dialog;
	private static LoadingDialog instaner;
	private LoadingDialog(){}
	/**
	 * Synchronized lazy creation, so all callers share one instance.
	 */
	public static synchronized LoadingDialog getInstaner(){
		if(instaner==null){
			instaner = new LoadingDialog();
		}
		return instaner;
	}
	
	public ProgressDialog getDialog() {
		return dialog;
	}
	
	public void showDialog(Context mContext) {
		showDialog(mContext,true, "正在加载，请稍候...");
	}
	public void showDialog(Context mContext, String message) {
		showDialog(mContext,true, message);
	}
	public void showDialog(Context mContext, boolean isCancelable) {
		showDialog(mContext,isCancelable, "正在加载，请稍候...");
	}
	public void showDialog(Context mContext, boolean isCancelable, String message) {
		dismiss();
		dialog = new ProgressDialog(mContext);
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(isCancelable);
		dialog.setMessage(message);
		dialog.show();
	}
	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// After the reference is cleared, getDialog returns null until the next showDialog.
			dialog = null;
		}
	}
}
