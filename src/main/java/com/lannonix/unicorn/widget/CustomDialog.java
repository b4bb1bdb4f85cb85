/*
 * Wraps an Android Dialog that has a title, a message, optional custom content and two text
 * buttons, all set through chainable setters before show() is called. The constructor inflates the
 * layout and sizes the dialog to four fifths of the screen width. It also attaches one
 * OnButtonClickListener to each button for the dialog's whole life, and the button setters only
 * swap the listener inside it. Any button click first dismisses the dialog and then calls the
 * caller's listener if one is set.
 */
package com.lannonix.unicorn.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonix.unicorn.uicomponent.R;

public class CustomDialog {

	private Context context;
	private LayoutInflater inflater;

	private TextView titleView;
	private TextView contentView;
	private TextView cancelBtn;
	private TextView okBtn;
	private RelativeLayout contentContainer;

	private OnButtonClickListener positiveButtonClick;
	private OnButtonClickListener negativeButtonClick;

	private Dialog dialog;

	/**
	 * Inner class so it can reach the enclosing dialog field; listener may stay null, and the
	 * button then only closes the dialog.
	 */
	class OnButtonClickListener implements android.view.View.OnClickListener {

		OnClickListener listener;

		OnButtonClickListener() {
		}

		OnButtonClickListener(OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			if (listener != null)
				listener.onClick(v);
		}

		public void setListener(OnClickListener listener) {
			this.listener = listener;
		}
	}

	public CustomDialog(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.view_dialog, null);
		titleView = (TextView) v.findViewById(R.id.title);
		contentContainer = (RelativeLayout) v.findViewById(R.id.content_container);
		contentView = (TextView) v.findViewById(R.id.content);
		cancelBtn = (TextView) v.findViewById(R.id.cancel);
		okBtn = (TextView) v.findViewById(R.id.ok);
		// Attached once here; later setPositiveButton and setNegativeButton calls change only the
		// inner listener, so the buttons never need rewiring.
		positiveButtonClick = new OnButtonClickListener();
		negativeButtonClick = new OnButtonClickListener();
		okBtn.setOnClickListener(positiveButtonClick);
		cancelBtn.setOnClickListener(negativeButtonClick);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background, so only the inflated layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		int windWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Integer math on pixels: a 1080 px wide screen gives 864 px.
		int dialogWidth = windWidth * 4 / 5;
		dialog.setContentView(v, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Tapping outside closes the dialog without calling either button listener.
		dialog.setCanceledOnTouchOutside(true);
	}

	public CustomDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public CustomDialog setTitle(int titleId) {
		titleView.setText(context.getResources().getString(titleId));
		return this;
	}

	public CustomDialog setMessage(String message) {
		contentView.setText(message);
		return this;
	}

	public CustomDialog setMessage(int titleId) {
		contentView.setText(context.getResources().getString(titleId));
		return this;
	}
	
	/**
	 * Replaces anything already in the container; inflating with a null parent means the XML
	 * root's layout attributes are not applied.
	 */
	public CustomDialog setContentView(int resId){
		contentContainer.removeAllViews();
		View view = inflater.inflate(resId, null);
		contentContainer.addView(view);
		return this;
	}
	
	public CustomDialog setContentView(View view){
		contentContainer.removeAllViews();
		contentContainer.addView(view);
		return this;
	}
	
	/**
	 * Searches only the custom content area, not the title or the buttons.
	 */
	public View findViewById(int resId){
		return contentContainer.findViewById(resId);
	}

	public CustomDialog setNegativeButton(String title, OnClickListener onClickListener) {
		cancelBtn.setText(title);
		negativeButtonClick.setListener(onClickListener);
		return this;
	}

	public CustomDialog setNegativeButton(int titleId, OnClickListener onClickListener) {
		return setNegativeButton(context.getResources().getString(titleId), onClickListener);
	}

	public CustomDialog setPositiveButton(String title, OnClickListener onClickListener) {
		okBtn.setText(title);
		positiveButtonClick.setListener(onClickListener);
		return this;
	}

	public CustomDialog setPositiveButton(int titleId, OnClickListener onClickListener) {
		return setPositiveButton(context.getResources().getString(titleId), onClickListener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
