/*
 * Static wrappers over android.util.Log that put "HiAI_" before every tag, so a tag "Net" is
 * logged as "HiAI_Net"; the constructor is private because the class has only static methods.
 */
package com.huawei.hiai.pdk.utils;

import android.util.Log;

/**
 * Log helper of the HiAI PDK; e and error both log at error level.
 */
public class HiAILog {
    private static final String PREFIX = "HiAI_";

    private HiAILog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
