/*
 * Gates log output on system properties read once when the class loads: debug messages need either
 * the global log flag or the module flag plus the DNSBackupSDK tag being loggable at DEBUG, while
 * errors are always written.
 */
package com.huawei.dnsbackup.utils;

import android.util.Log;

/**
 * log utils
 *
 */
public class LogUtil {
	
    /**
     * Read through SysPropUtils by reflection; a failed lookup returns "false", which turns this
     * flag off.
     */
    private static boolean hwLogEnabled = SysPropUtils.getSystemProperty("ro.config.hw_log", "false").equals("true");

    private static boolean hwModuleLogEnabled = SysPropUtils.getSystemProperty("ro.config.hw_module_log", "false").equals("true");

    private static boolean debuggable = SysPropUtils.getSystemBoolean("ro.debuggable", false);

    /**
     * Computed once at class load, so later property changes have no effect until the process
     * starts again.
     */
    private static boolean verboseEnabled = hwLogEnabled || (hwModuleLogEnabled && Log.isLoggable("DNSBackupSDK", Log.DEBUG));

    private static boolean infoEnabled = debuggable || (hwModuleLogEnabled && Log.isLoggable("DNSBackupSDK", Log.INFO));

    /**
     * log debug info
     *
     * @param tag tag
     * @param msg msg
     */
    public static void logDebug(String tag, String msg) {
        if (tag != null && msg != null) {
            if (verboseEnabled) {
                Log.d(tag, msg);
            }
        }
    }
    /**
     * log error info
     *
     * @param tag tag
     * @param msg msg
     */
    public static void logError(String tag, String msg) {
        if (tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }
}
