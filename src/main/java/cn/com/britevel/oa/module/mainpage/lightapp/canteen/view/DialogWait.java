/*
 * Shows a borderless wait dialog whose image background is a frame animation, which callers run
 * with start and stop. The one-argument constructor inflates the layout and shows the dialog
 * immediately, while the other constructors only call the superclass.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.com.britevel.oa.R;

public class DialogWait extends Dialog {

	private AnimationDrawable anim;

	public DialogWait(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCustomDialog();
		show();
	}

	public DialogWait(Context context, int theme) {
		super(context, theme);
	}

	protected DialogWait(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_canteen_wait, null);
		ImageView iv = (ImageView) mView.findViewById(R.id.wait_icon);
		// The cast expects the wait_icon background in the layout to be an AnimationDrawable, and
		// start and stop drive this same reference.
		anim = (AnimationDrawable) iv.getBackground();
		super.setContentView(mView);
	}

	public void start() {
		anim.start();
	}

	public void stop() {
		anim.stop();
	}
}
