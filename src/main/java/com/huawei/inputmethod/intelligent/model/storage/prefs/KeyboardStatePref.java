/*
 * Stores keyboard state in INPUTMETHOD_KEYBOARD_STATE through a lazily built singleton: current
 * and last non-English layout, orientation value, emotion tab, symbol lock, full-screen
 * handwriting, password-keyboard status and the selected languages. Values are read from the file
 * on every call. getKeyboardLayout also computes a locale-based default when no layout is saved,
 * and can initialize default settings as a side effect.
 */
package com.huawei.inputmethod.intelligent.model.storage.prefs;

import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.KeyboardSettingUtil;

/**
 * 存储键盘类型相关数据的SharedPreferences数据工具类.
 */
public class KeyboardStatePref extends BasePreference {
    private static final Object INSTANCE_LOCK = new Object();
    private static volatile KeyboardStatePref sInstance = null;

    private KeyboardStatePref() {
        super("INPUTMETHOD_KEYBOARD_STATE");
    }

    /**
     * getInstance
     *
     * @return KeyboardStatePref
     */
    public static KeyboardStatePref getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new KeyboardStatePref();
                }
            }
        }
        return sInstance;
    }

    public void setFullScreenHandwrite(boolean isFullScreen) {
        putBoolean("full_screen_handwrite", isFullScreen);
    }

    public void setSelectedLanguages(String locales) {
        // Uses commit, so the language list is stored before this returns.
        putStringCommit("selected_languages", locales);
    }

    public int getKeyboardLayout() {
        // The computed default matters only while KEYBOARD_LAYOUT is absent; once set, the stored
        // value wins. Example: no saved layout, simplified Chinese region, preferred keyboard
        // selected with last Chinese layout 318771200, and initial settings unchanged; default
        // settings are initialized, Chinese stroke is enabled, and 318771200 is returned.
        int defaultLayout = 285282560;
        if (!containsKey("KEYBOARD_LAYOUT")) {
            if (CommonUtils.isCurrentLanguage("en")) {
                defaultLayout = 553718016;
            } else if (CommonUtils.isSimplifiedChineseRegion()) {
                if (GuidePref.getInstance().isPreferredKbdSelected()) {
                    defaultLayout = GuidePref.getInstance().getLastUseChinaLayout();
                }
                // Runs on every call while no layout is saved, not just once, until
                // isChangeInitSetting reports true or a layout is stored.
                if (!Settings.getInstance().isChangeInitSetting()
                        && defaultLayout == 318771200) {
                    KeyboardSettingUtil.initDefaultSettings();
                    Settings.getInstance().setChineseStroke(true);
                }
            }
        }
        return getInt("KEYBOARD_LAYOUT", defaultLayout);
    }

    public int getLastUsedNonEnglishMasterKeyboard() {
        return getInt("last_used_non_english_master_keyboard", 285282560);
    }

    public int getPortraitLandscape() {
        // -1 when no value was saved.
        return getInt("portarit_landscapce", -1);
    }

    public String getSelectedLanguages() {
        return getString("selected_languages", "");
    }

    public boolean isFullScreenHandwrite() {
        return getBoolean("full_screen_handwrite", false);
    }

    public boolean isPasswordKeyboardShowing() {
        return getBoolean("password_keyboard_showing_status", false);
    }

    public boolean isSymbolLock() {
        return getBoolean("symbol_lock", false);
    }

    public boolean isUpdateRecentEmoji() {
        return getBoolean("update_recent_emoji", false);
    }

    public void setPortraitLandscape(int value) {
        putInt("portarit_landscapce", value);
    }

    public void setPasswordKeyboardShowing(boolean show) {
        putBoolean("password_keyboard_showing_status", show);
    }

    public void setEmotionTab(int position) {
        putInt("emotion_tab", position);
    }

    public int getEmotionTab() {
        return getInt("emotion_tab", 0);
    }

    public void setKeyboardLayout(int value) {
        putInt("KEYBOARD_LAYOUT", value);
    }

    public void setSymbolLock(boolean symbol) {
        putBoolean("symbol_lock", symbol);
    }

    public void setUpdateRecentEmoji(boolean emoji) {
        putBoolean("update_recent_emoji", emoji);
    }

    public void setLastUsedNonEnglishMasterKeyboard(int value) {
        putInt("last_used_non_english_master_keyboard", value);
    }
}
