/*
 * Exposes a static call entry point that returns false without using any of its arguments.
 */
package org.fenvavia.imsdroid.screens;

import android.content.Context;

import org.fenvavia.ngn.media.NgnMediaType;

public class ScreenAV {
	public static boolean makeCall(Context context, String remoteUri, NgnMediaType mediaType){
		return false;
	}
}
