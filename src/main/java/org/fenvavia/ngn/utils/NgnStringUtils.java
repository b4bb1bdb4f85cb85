/*
 * Wraps Android's TextUtils.isEmpty, which is true for a null or zero-length string.
 */
package org.fenvavia.ngn.utils;

import android.text.TextUtils;

public class NgnStringUtils{
	public static boolean isNullOrEmpty(String string){
		return TextUtils.isEmpty(string);
	}
}
