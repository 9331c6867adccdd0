package com.ssd.utils;

import android.util.Log;

/**
 * android.util.Log behind a level: a message is logged when its priority is at least the level
 * (Log.VERBOSE 2 logs all, 8 logs nothing).
 */
public class Logger {
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) {
        if (logLevel <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) Log.e(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        if (logLevel <= Log.ERROR) Log.e(tag, Log.getStackTraceString(throwable));
    }
}
