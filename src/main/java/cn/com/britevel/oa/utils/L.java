/*
 * Wraps android.util.Log behind one level and one tag that every caller shares. setDebug replaces
 * both at once. Each message is logged under that tag with its sub-tag in front, so d("x", "y")
 * prints "x: y", and level 0 silences everything.
 */
package cn.com.britevel.oa.utils;

import android.util.Log;

/**
 * 日志工具：level 为 0 时不输出，数值越大输出越多（1 error，3 info，5 debug）
 */
public class L {
    private static int level = 5;
    private static String tag = "mango";

    public static void setDebug(int logLevel, String logTag) {
        level = logLevel;
        tag = logTag;
    }

    public static void d(String msg) {
        // The shared tag also serves as the sub-tag, so the message appears as tag: msg under that
        // same tag.
        d(tag, msg);
    }

    public static void d(String subTag, String msg) {
        if (level >= 5) {
            Log.d(tag, subTag + ": " + msg);
        }
    }

    public static void i(String subTag, String msg) {
        if (level >= 3) {
            Log.i(tag, subTag + ": " + msg);
        }
    }

    public static void e(String msg) {
        e(tag, msg);
    }

    public static void e(String subTag, String msg) {
        if (level >= 1) {
            Log.e(tag, subTag + ": " + msg);
        }
    }

    public static void e(String subTag, Throwable tr) {
        if (level >= 1) {
            Log.e(tag, subTag, tr);
        }
    }
}
