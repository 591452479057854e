/*
 * Gates Android logging behind a debug system property that is read once when the class loads.
 * Every level flag starts false, and all of them switch on together only when SystemPropertiesUtil
 * reports the debug property as on. logError and logInfo then write through android.util.Log with
 * "HCI_" prefixed to the tag.
 */
package com.huawei.hci;

import android.util.Log;

/**
 * Log utils class.
 */
public class HCILog {

    private static boolean verboseEnabled = false;
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = false;
    private static boolean warnEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean assertEnabled = false;

    static {
        // Evaluated once per process; changing the property later has no effect until restart.
        if (SystemPropertiesUtil.isHuaweiDebugOn()) {
            verboseEnabled = true;
            debugEnabled = true;
            infoEnabled = true;
            warnEnabled = true;
            errorEnabled = true;
            assertEnabled = true;
        }
    }

    protected HCILog(){
    }

    /**
     * logError
     *
     * @param tag
     * @param msg
     */
    public static void logError(String tag, String msg) {
        if (errorEnabled) {
            // For example, the tag "Loader" is logged as "HCI_Loader".
            Log.e("HCI_"+tag, msg);
        }
    }

    /**
     * logInfo
     *
     * @param tag
     * @param msg
     */
    public static void logInfo(String tag, String msg) {
        if (infoEnabled) {
            Log.i("HCI_"+tag, msg);
        }
    }

}
