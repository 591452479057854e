/*
 * Routes all messages to android.util.Log under the single tag SmartIME and folds the caller's tag
 * into the message text as "tag: msg". Debug and verbose output stays off unless the static
 * initializer finds SystemPropertiesUtil.isSpecialUserType() true when the class loads. Info, warn
 * and error always print. The overloads that take a seed id or an ImeInfo only add a bracketed id
 * prefix and then delegate to the plain methods, and the short names at the end are aliases.
 */
package com.huawei.inputmethod.intelligent.util;

import android.util.Log;

import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;

/**
 * Logger
 *
 */
public final class Logger {
    private static final String APP_TITLE = "SmartIME";

    /**
     * Written only by the static block, so neither flag changes after the class has loaded.
     */
    private static boolean verboseEnabled = false;

    private static boolean debugEnabled = false;

    static {
        if (SystemPropertiesUtil.isSpecialUserType()) {
            verboseEnabled = true;
            debugEnabled = true;
        }
    }

    private Logger() {
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(APP_TITLE, tag + ": " + msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(APP_TITLE, tag + ": " + msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(APP_TITLE, tag + ": " + msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(APP_TITLE, tag + ": " + msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        Log.w(APP_TITLE, tag + ": " + msg);
    }

    /**
     * Here the id goes into the tag, so logDebug("Foo", 3, "x") prints "[3] Foo: x". The error,
     * info and warn overloads put the id into the message instead and print "Foo: [3] x".
     */
    public static void logDebug(String tag, int seedId, String msg) {
        logDebug("[" + seedId + "] " + tag, msg);
    }

    public static void logError(String tag, int seedId, String msg) {
        logError(tag, "[" + seedId + "] " + msg);
    }

    public static void logInfo(String tag, int seedId, String msg) {
        logInfo(tag, "[" + seedId + "] " + msg);
    }

    public static void logWarn(String tag, int seedId, String msg) {
        logWarn(tag, "[" + seedId + "] " + msg);
    }

    /**
     * A null imeInfo is logged with id -1 instead of being dereferenced.
     */
    public static void logDebug(String tag, ImeInfo imeInfo, String msg) {
        if (imeInfo == null) {
            logDebug("[-1] " + tag, msg);
        } else {
            logDebug("[" + imeInfo.getId() + "] " + tag, msg);
        }
    }

    public static void logError(String tag, ImeInfo imeInfo, String msg) {
        if (imeInfo == null) {
            logError(tag, "[-1] " + msg);
        } else {
            logError(tag, "[" + imeInfo.getId() + "] " + msg);
        }
    }

    public static void logInfo(String tag, ImeInfo imeInfo, String msg) {
        if (imeInfo == null) {
            logInfo(tag, "[-1] " + msg);
        } else {
            logInfo(tag, "[" + imeInfo.getId() + "] " + msg);
        }
    }

    /**
     * Short aliases; each forwards unchanged to the matching log method, so the debug filtering
     * still applies.
     */
    public static void debug(String tag, String msg) { logDebug(tag, msg); }
    public static void info(String tag, String msg) { logInfo(tag, msg); }
    public static void warn(String tag, String msg) { logWarn(tag, msg); }
    public static void error(String tag, String msg) { logError(tag, msg); }
    public static void debug(String tag, int seedId, String msg) { logDebug(tag, seedId, msg); }
    public static void info(String tag, int seedId, String msg) { logInfo(tag, seedId, msg); }
    public static void warn(String tag, int seedId, String msg) { logWarn(tag, seedId, msg); }
    public static void error(String tag, int seedId, String msg) { logError(tag, seedId, msg); }
    public static void e(String tag, String msg) { logError(tag, msg); }
    public static void i(String tag, String msg) { logInfo(tag, msg); }
}
