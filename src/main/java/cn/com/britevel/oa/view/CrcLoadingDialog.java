/*
 * Loading dialog that sets its layout in onCreate, stretches to full width with content height,
 * centers itself and does not close on outside touches.
 */
package cn.com.britevel.oa.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.com.britevel.oa.R;

public class CrcLoadingDialog extends Dialog {

	private Context mContext;
	public CrcLoadingDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_crc_alterdialog);
		Window window = getWindow();
		// 在此处可以设置dialog显示的位置
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		// Casts the stored context to Activity, so the dialog must be built with an Activity
		// context or onCreate throws ClassCastException.
		WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参值

        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
	}
}
