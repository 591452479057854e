/*
 * Clears miscellaneous preferences, which here removes only the contact last-update time key.
 */
package com.huawei.inputmethod.intelligent.model.storage.prefs;

/**
 * 数据工具类.
 */
public class PrefsManager {
    private PrefsManager() {
    }

    public static void clearMiscPrefs() {
        MiscPref.getInstance().clearContactLastUpdateTime();
    }
}
