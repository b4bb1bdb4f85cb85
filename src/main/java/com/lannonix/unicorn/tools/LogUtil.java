/*
 * Forwards debug and error messages unchanged to RyLog.
 */
package com.lannonix.unicorn.tools;

import com.lannonix.unicorn.logs.RyLog;

public class LogUtil {

    public static void d(Object msg) {
        RyLog.d(msg);
    }

    public static void e(String msg) {
        RyLog.e(msg);
    }
}
