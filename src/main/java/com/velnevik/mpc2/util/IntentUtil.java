/*
 * Turns an implicit service Intent into an explicit copy that names the single matching service,
 * for use with bindService.
 */
package com.velnevik.mpc2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtil {
	/**
	 * 把隐式的Service Intent转换为显式Intent（Android 5.0起bindService要求显式Intent）。
	 * 找不到或找到多个Service时返回null。
	 */
	public static Intent createIntent(Context context, Intent implicitIntent) {
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		// Two matching services return null, just as no match does.
		if (services == null || services.size() != 1) {
			return null;
		}
		ResolveInfo info = services.get(0);
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
		return explicitIntent;
	}
}
