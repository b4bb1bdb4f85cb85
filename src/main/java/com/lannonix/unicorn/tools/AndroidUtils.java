/*
 * Static helpers over Android system services: sorting the active network into the NET_ codes,
 * building a per-device login resource from a CRC-16 of ANDROID_ID, hiding the soft keyboard,
 * asking whether an activity is its task's root, and testing whether a window point falls inside a
 * view. None of them keep state.
 */
package com.lannonix.unicorn.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 系统相关的小工具
 */
public class AndroidUtils {

    /**
     * The values are not ordered by speed (NET_WIFI sits between NET_3G and NET_4G), so compare
     * them for equality, never by size.
     */
    public static final int NET_NONE = 0;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_WIFI = 3;
    public static final int NET_4G = 4;
    public static final int NET_OTHER = 5;

    /**
     * 当前网络类型：NET_NONE、NET_2G、NET_3G、NET_WIFI、NET_4G、NET_OTHER
     */
    public static int getNetInfoType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which is reported as
        // NET_NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, count as
        // NET_OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            // Every mobile subtype not listed above, including unknown and newer ones, counts as
            // 3G.
            default:
                return NET_3G;
        }
    }

    /**
     * 登录资源名：resource + "_" + 设备号的 CRC16（4 位十六进制）；发生资源冲突后再加随机后缀，避免与旧会话互踢
     */
    public static String getResourceWithCRC16DeviceId(Context context, String resource, boolean isResourceConflict) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            // Without an ANDROID_ID the CRC of no bytes is 0xFFFF, so resource Android becomes
            // Android_FFFF.
            deviceId = "";
        }
        // %04X gives four upper-case hex digits, zero-padded, e.g. a CRC of 0x3A gives
        // Android_003A.
        String result = String.format("%s_%04X", resource, crc16(deviceId.getBytes()));
        if (isResourceConflict) {
            // Four hex characters from randomString, so each conflict gives a different resource,
            // e.g. Android_1F2E_a3c9.
            result = result + "_" + AlgorithmUtils.randomString().substring(0, 4);
        }
        return result;
    }

    /**
     * Reflected CRC-16 with polynomial 0xA001, initial value 0xFFFF and no final XOR; the result
     * is always within 0..0xFFFF.
     */
    static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            // Masking with 0xff stops a negative byte from setting the high bits of crc.
            crc ^= (b & 0xff);
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }

    public static void hideSoftKeyboard(Activity activity) {
        // A null activity or one with no focused view leaves the keyboard as it is.
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 当前 Activity 是否为任务中唯一的一个
     */
    public static boolean isTaskEmpty(Activity activity) {
        return activity.isTaskRoot();
    }

    /**
     * 窗口坐标 (x, y) 是否落在 view 内
     */
    public static boolean pointInView(float x, float y, View view) {
        // Uses window coordinates, so x and y must be window-relative too (for example from a
        // MotionEvent delivered to the window's root), not raw screen coordinates.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Both edges count as inside, so a point exactly at left + width still returns true.
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }
}
