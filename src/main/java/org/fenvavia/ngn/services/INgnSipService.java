/*
 * Declares SIP registration control, with register taking an Android Context, plus unregister and
 * queries for state and default identity.
 */
package org.fenvavia.ngn.services;

import android.content.Context;

import org.fenvavia.ngn.sip.NgnSipSession;

public interface INgnSipService {
	boolean register(Context context);
	boolean unRegister();
	boolean isRegistered();
	NgnSipSession.ConnectionState getRegistrationState();
	String getDefaultIdentity();
}
