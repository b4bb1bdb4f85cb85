package com.lannonix.unicorn.logs;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;

/**
 * 日志工具：RyLog.d("connect %s", jid)，有参数时按 String.format 格式化，最后一个参数为异常时输出其堆栈
 */
public class RyLog {

    private static LogConfig config;

    public static void init(Context context, LogConfig logConfig) {
        config = logConfig;
    }

    public static void d(Object msg) {
        log(Log.DEBUG, msg, null);
    }

    public static void d(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    public static void i(Object msg) {
        log(Log.INFO, msg, null);
    }

    public static void i(String format, Object... args) {
        log(Log.INFO, format, args);
    }

    public static void w(Object msg) {
        log(Log.WARN, msg, null);
    }

    public static void w(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    public static void e(Object msg) {
        log(Log.ERROR, msg, null);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    private static void log(int level, Object msg, Object[] args) {
        if (config != null && level < config.getLogLevel()) {
            return;
        }
        StackTraceElement caller = findCaller();
        String className = caller == null ? RyLog.class.getName() : caller.getClassName();
        if (isMuted(className)) {
            return;
        }
        Throwable throwable = null;
        String text;
        if (msg instanceof Throwable) {
            throwable = (Throwable) msg;
            text = String.valueOf(throwable.getMessage());
        } else if (args != null && args.length > 0) {
            if (args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
            }
            try {
                text = String.format(String.valueOf(msg), args);
            } catch (RuntimeException e) {
                text = String.valueOf(msg);
            }
        } else {
            text = String.valueOf(msg);
        }
        String tag = className.substring(className.lastIndexOf('.') + 1);
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(level, tag, text);
    }

    private static StackTraceElement findCaller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(RyLog.class.getName())) {
                return element;
            }
        }
        return null;
    }

    private static boolean isMuted(String className) {
        if (config == null) {
            return false;
        }
        HashSet<Class<?>> classes = config.getClassesToMute();
        if (classes != null) {
            for (Class<?> c : classes) {
                if (c.getName().equals(className)) {
                    return true;
                }
            }
        }
        HashSet<String> packages = config.getPackagesToMute();
        if (packages != null) {
            for (String p : packages) {
                if (className.startsWith(p + ".")) {
                    return true;
                }
            }
        }
        return false;
    }
}
