/*
 * Builds a device code from ANDROID_ID. When that is empty, it falls back to a random UUID that is
 * saved once in the "mpc2" preferences. It appends "@" and the package name when one is given.
 */
package com.velnevik.mpc2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DevBaseInfo {
	/**
	 * 设备标识：ANDROID_ID（没有时用首次生成并保存在"mpc2"里的随机ID），单一项目模式下再加上项目包名，
	 * 使每个项目在同一设备上有各自的设备码
	 */
	public static String getDeviceID(Context context, String packageName) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(deviceId)) {
			SharedPreferences sp = context.getSharedPreferences("mpc2", Context.MODE_PRIVATE);
			deviceId = sp.getString("deviceId", null);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				// commit writes synchronously, so the ID is stored before it is returned and later
				// calls read back the same value.
				sp.edit().putString("deviceId", deviceId).commit();
			}
		}
		return TextUtils.isEmpty(packageName) ? deviceId : deviceId + "@" + packageName;
	}
}
