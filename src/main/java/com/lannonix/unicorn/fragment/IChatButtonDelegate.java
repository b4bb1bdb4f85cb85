/*
 * Callbacks for a chat screen's attachment buttons, plus a bare-JID getter and Context-based call
 * and SMS actions for an id.
 */
package com.lannonix.unicorn.fragment;

import android.content.Context;

public interface IChatButtonDelegate {
	void onImageButtonClick();

	void onCameraButtonClick();

	void onVideoButtonClick();

	void onLocationButtonClick();

	void onFileButtonClick();

	String getBareJid();

	void doCallAction(Context ctx, String id);

	void doSmsAction(Context ctx, String id);
}
