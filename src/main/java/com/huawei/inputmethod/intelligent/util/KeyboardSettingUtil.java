package com.huawei.inputmethod.intelligent.util;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class dealing with keyboard settings.
 */
public class KeyboardSettingUtil {
    private KeyboardSettingUtil() {
    }

    /**
     * Resolve keyboard code
     *
     * @param keyboardId keyboard id to be resolved
     * @param switcher KeyboardSwitcher instance, need MODE_TEXT keyboard Pref code
     * @return unified keyboard code
     */
    public static int resolveKeyboardCode(int keyboardId, KeyboardSwitcher switcher) {
        // If the current language is Tibetan, switch directly to the Tibetan keyboard
        if (CommonUtils.isCurrentLanguage("bo")) {
            keyboardId = 1157697792;
            Settings.getInstance().setTibetan(true);
        }
        // Determine if the current device is English to adjust the keyboard to English
        else if (CommonUtils.isCurrentLanguage("en")) {
            keyboardId = 553718016;
            Settings.getInstance().setEnglishQwertyAll(true);
        } else if (switcher != null
                && (switcher.isLatinModeCode(keyboardId) || switcher.isHandwriteModeCode(keyboardId))) {
            boolean isAbcFlag = Settings.getInstance().isLegacyModeEnabled();
            if (Settings.getInstance().isPinyinQwertyAll()) {
                if (!isAbcFlag) {
                    // zh pinyin + qwerty + double
                    keyboardId = 285282560;
                } else {
                    // zh pinyin + qwerty + single
                    keyboardId = 822153472;
                }
            } else if (Settings.getInstance().isPinyinNineKey()) {
                if (isAbcFlag) {
                    // zh pinyin + nine + single
                    keyboardId = 838864896;
                } else {
                    // zh pinyin + nine + double
                    keyboardId = 301993984;
                }
            } else if (Settings.getInstance().isHandWrite()) {
                keyboardId = 335548416;
            } else if (Settings.getInstance().isChineseStroke()) {
                if (isAbcFlag) {
                    keyboardId = 855642112;
                } else {
                    keyboardId = 318771200;
                }
            } else {
                // All of them were not set. Need set one mode
                if (isAbcFlag) {
                    keyboardId = 822153472;
                } else {
                    keyboardId = 285282560;
                }
                Settings.getInstance().setPinyinQwertyAll(true);
            }
        }
        return keyboardId;
    }

    /**
     * Get current keyboard code, code is not only all kinds of mode pref, also include tibetan
     *
     * @return keyboard code
     */
    public static int currentKeyboardCode() {
        boolean isChAbcFlag = Settings.getInstance().isLegacyModeEnabled();
        boolean isTibetan = CommonUtils.isCurrentLanguage("bo");
        List<Integer> enableModes = getEnabledKeyboards();
        int code = -1;
        // zh pinyin + qwerty + double
        if (!isTibetan || !enableModes.contains(5)) {
            if (enableModes.contains(0)) {
                if (!isChAbcFlag) {
                    code = 285282560;
                } else {
                    // zh pinyin + qwerty + single
                    code = 822153472;
                }
            } else if (enableModes.contains(1)) {
                if (!isChAbcFlag) {
                    // zh pinyin + nine + double
                    code = 301993984;
                } else {
                    code = 838864896;
                }
            } else if (enableModes.contains(4)) {
                // zh handwrite
                code = 335548416;
            } else if (enableModes.contains(3)) {
                // zh stroke
                if (isChAbcFlag) {
                    // Stroke-input + single
                    code = 855642112;
                } else {
                    code = 318771200;
                }
            } else if (!isTibetan && enableModes.contains(5)) {
                // bo tibetan
                code = 1157697792;
            } else {
                code = -1;
            }
        } else {
            // bo tibetan
            code = 1157697792;
        }

        return code;
    }

    /**
     * Get enabled keyboard settings pref, like PinYin,Handwrite, etc.
     *
     * @return enabled modes
     */
    public static List<Integer> getEnabledKeyboards() {
        List<Integer> modes = new ArrayList<>(8);
        boolean changeModes = Settings.getInstance().isChangeInitSetting();
        if (changeModes) {
            // The array position is the mode number used by codeForMode: 0 pinyin QWERTY, 1 pinyin
            // nine-key, 2 English, 3 stroke, 4 handwriting, 5 Tibetan.
            final boolean[] supportedModes = {Settings.getInstance().isPinyinQwertyAll(), Settings.getInstance()
                    .isPinyinNineKey(), Settings.getInstance().isEnglishQwertyAll(), Settings.getInstance()
                    .isChineseStroke(), Settings.getInstance().isHandWrite(), Settings.getInstance().isTibetan()};
            for (int i = 0; i < supportedModes.length; i++) {
                if (supportedModes[i]) {
                    modes.add(i);
                }
            }
        } else {
            // Set to a Tibetan language and English language by default
            boolean isTibetan = CommonUtils.isCurrentLanguage("bo");
            if (isTibetan) {
                modes.add(2);
                modes.add(5);
            } else {
                modes.add(0);
                modes.add(1);
                modes.add(2);
                modes.add(4);
            }
        }
        return modes;
    }

    /**
     * Get all enabled modes for status querying
     *
     * @return all enabled settings
     */
    public static Integer[] getEnabledModesWithExtras() {
        boolean mUserProvisioned = CommonUtils.isDeviceProvisioned(ChocolateApp.getInstance());
        List<Integer> modes = getEnabledKeyboards();
        if (mUserProvisioned) {
            // Extras 6 and 7 map to codes -1001 and -1000 in codeForMode.
            modes.add(6);
            modes.add(7);
        }
        return modes.toArray(new Integer[modes.size()]);
    }

    /**
     * Initialise default settings to check boxes..
     */
    public static void initDefaultSettings() {
        // Add default checkbox
        boolean isDefaultSettings = !Settings.getInstance().isChangeInitSetting();
        // Check settings the first term will be checked by default
        if (isDefaultSettings) {
            Settings.getInstance().setPinyinQwertyAll(true);
            Settings.getInstance().setPinyinNineKey(true);
            Settings.getInstance().setHandWrite(true);
            Settings.getInstance().setEnglishQwertyAll(true);
            Settings.getInstance().setChangeInitSetting(true);
        }
    }

    /**
     * Mode to code map.
     *
     * @param mode mode to be determined.
     * @return Code of a mode.
     */
    public static int codeForMode(int mode) {
        int code;
        switch (mode) {
            case 0:
                code = 285282560;
                break;

            case 1:
                code = 301993984;
                break;

            case 2:
                code = 553718016;
                break;

            case 3:
                code = 318771200;
                break;

            case 4:
                code = 335548416;
                break;

            case 5:
                code = 1157697792;
                break;

            case 6:
                code = -1001;
                break;

            case 7:
                code = -1000;
                break;

            // An unknown mode falls back to the pinyin QWERTY code, the same as mode 0.
            default:
                code = 285282560;
                break;
        }

        return code;
    }
}
