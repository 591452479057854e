package com.huawei.inputmethod.intelligent.model.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.BaseSetting;
import com.huawei.inputmethod.intelligent.model.storage.SettingDaoImpl;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.KeyboardSettingUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.compat.BuildCompatUtils;
import com.huawei.lm.intelligent.ImeCHSEngine;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Settings extends BaseSetting {
    private static final int PREF_VERSION = 1;
    /**
     * These are the keys of the keyboard layout switches. Each matches a boolean key read by the
     * is... getters below.
     */
    private static final String[] switchKeys = {"pinyin_qwerty_all", "pinyin_nine_key", "hand_write", "english_qwerty_all", "chinese_stroke", "tibetan"};

    private static final String sharedPrefsDir = "shared_prefs";

    private static final String sharedPrefsName = "INPUTMETHOD_SETTINGS.xml";

    private static final String TAG = "Settings";

    /**
     * The stored hand_write_pen_color_state value is an index into this array. The order of the
     * array therefore fixes what each stored state means.
     */
    private static final int[] penColors = {R.color.color_primary, R.color.emui_attr_color2, R.color.emui_attr_color1,
            R.color.emui_attr_color6, R.color.emui_attr_color7, R.color.emui_attr_color8};

    private static final Object lock = new Object();

    private static volatile Settings instance = null;

    private final SettingDaoImpl dao;

    private SharedPreferences sharedPreferences = null;

    /**
     * Builds the store and runs the one-time upgrade from the old SharedPreferences file. Settings
     * found in the old preferences are handed to the DAO. The preferences are cleared and the old
     * file deleted only when migrateSettings reports success. On failure the old data is kept, so
     * the next start tries again.
     */
    private Settings() {
        this.dao = super.getDao();
        this.sharedPreferences = ChocolateApp.getInstance().getSharedPreferences(
            "INPUTMETHOD_SETTINGS", Context.MODE_PRIVATE);
        boolean needVibrateSchemeUpgrade = false;
        if (sharedPreferences == null) {
            Logger.logInfo(TAG, "Settings mSharedPreferences is null.");
            // When the preferences are null, the constructor leaves early. Migration and the
            // version stamp are skipped, and only the DAO is usable.
            return;
        }
        Map<String, ?> settings = this.sharedPreferences.getAll();
        if (!settings.isEmpty()) {
            if (this.dao.transferFromSp(settings)) {
                this.sharedPreferences.edit().clear().apply();
                deleteLegacyPrefsFile();
            }
            // This is set even when migration failed, because the old preferences still prove the
            // user had settings before.
            needVibrateSchemeUpgrade = true;
        } else {
            // When the old preferences are empty, the DAO store decides whether this is an
            // existing user. The old file is still deleted, because an empty file holds nothing
            // left to migrate.
            needVibrateSchemeUpgrade = this.dao.hasData();
            deleteLegacyPrefsFile();
        }
        // The vibrate upgrade runs only for users who already had stored settings and whose stored
        // version is below PREF_VERSION. On a fresh install, with nothing in either store, it is
        // skipped, and vibrator_effect_timing keeps its default of 0.
        if ((needVibrateSchemeUpgrade) && getPrefVersion() < PREF_VERSION) {
            upgradeVibrateScheme();
        }
        // This always runs, even when no upgrade was needed. It stamps the current version so that
        // a later start does not repeat upgradeVibrateScheme. Bumping PREF_VERSION makes the
        // upgrade check run again for stored installs.
        setPrefVersion(PREF_VERSION);
    }

    /**
     * The path is built by hand as the app data directory, then shared_prefs, then the old file
     * name. This is the same folder where getSharedPreferences keeps its XML files. A missing file
     * is not an error, and the result of the delete is only logged.
     */
    private void deleteLegacyPrefsFile() {
        String dataDir = ChocolateApp.getInstance().getFilesDir().getParent();
        File sharedPrefsFile = new File(dataDir + "/" + sharedPrefsDir + "/" + sharedPrefsName);
        if (sharedPrefsFile.exists()) {
            Logger.logDebug(TAG, "isSuccess previous setting file success? : " + sharedPrefsFile.delete());
        }
    }

    /**
     * This turns the old on/off vibrate switch into a timing value. For example, if vibrate was
     * on, a Honor device stores 32 and other devices store 12. If vibrate was off, it stores 0.
     */
    private void upgradeVibrateScheme() {
        Logger.logDebug(TAG, "enter upgradeVibrateScheme isVibrateOn() = "
                + isVibrateOn());
        setVibratorEffectTiming(isVibrateOn() ? getDefaultVibrateAmplitude() : 0);
    }

    /**
     * Get the single instance of Settings.
     *
     * @return the instance of Settings.
     */
    public static Settings getInstance() {
        // Double-checked locking: the field is volatile, so other threads see a fully built
        // instance. The constructor runs migration work, so it must run only once.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Settings();
                }
            }
        }
        return instance;
    }

    /**
     * Returns whether the legacy mode is enabled.
     *
     * @return whether Traditional Chinese is switched on.
     */
    public boolean isLegacyModeEnabled() {
        // Legacy mode is Traditional Chinese, switched in the Chinese input settings.
        return this.dao.getBoolean("traditional_chinsese", false);
    }

    /**
     * Returns whether the intelligent statement input is enabled.
     *
     * @return {@code true} if the intelligent statement input is enabled,
     *     {@code false} otherwise.
     */
    public boolean isIntelligentStatementInput() {
        return this.dao.getBoolean("intelligent_statement_input", false);
    }

    /**
     * Returns whether to enable online speech input.
     *
     * @return {@code true} to enable online speech input; {@code false}
     *     otherwise.
     */
    public boolean isOnlineVoiceInput() {
        return this.dao.getBoolean("online_voice_input", false);
    }

    /**
     * Returns whether the pinyin nine-key keyboard is enabled.
     *
     * @return {@code true} if the pinyin nine-key keyboard is enabled,
     *     {@code false} otherwise.
     */
    public boolean isPinyinNineKey() {
        return this.dao.getBoolean("pinyin_nine_key", false);
    }

    /**
     * Returns whether the Chinese Pinyin 26-key layout is enabled.
     *
     * @return {@code true} if the Chinese Pinyin 26-key layout is enabled,
     *     {@code false} otherwise.
     */
    public boolean isPinyinQwertyAll() {
        return this.dao.getBoolean("pinyin_qwerty_all", false);
    }


    /**
     * Returns whether the symbols of the QWERTY keyboard are visible.
     *
     * @return {@code true} if the symbols of the QWERTY keyboard are visible,
     *     {@code false} otherwise.
     */
    public boolean isQwertyKeyboardSymbolsVisible() {
        return this.dao.getBoolean("qwerty_keyboard_symbols_visible", true);
    }

    /**
     * Returns whether smart reply is downloaded.
     *
     * @return {@code true} if smart reply is downloaded; {@code false} otherwise.
     */
    public boolean isSmartReplyDownloaded() {
        return this.dao.getBoolean("is_smart_reply_downloaded", false);
    }

    /**
     * Returns whether the sound is enabled when a key is touched.
     *
     * @return {@code true} if the sound is enabled when a key is touched,
     *     {@code false} otherwise.
     */
    public boolean isSoundOn() {
        return this.dao.getBoolean("sound_on", false);
    }

    /**
     * Returns whether the Tibetan language is enabled.
     *
     * @return {@code true} if the Tibetan language is enabled, {@code false}
     *     otherwise.
     */
    public boolean isTibetan() {
        return this.dao.getBoolean("tibetan", false);
    }

    /**
     * Returns whether to automatically fill in the verification code.
     *
     * @return {@code true} to automatically fill in the verification code;
     *     {@code false} otherwise.
     */
    public boolean isVerificationCodeAutomaticFilling() {
        return this.dao.getBoolean("verification_code_automatic_filling", false);
    }

    /**
     * Returns whether vibrate is enabled when a key is touched.
     *
     * @return {@code true} if vibrate is enabled when a key is touched,
     *     {@code false} otherwise.
     */
    public boolean isVibrateOn() {
        return this.dao.getBoolean("vibrate_on", false);
    }

    /**
     * Sets whether to allow the input method to read the contact information.
     *
     * @param allowVisitContactsDict {@code true} to allow the input method to
     *     read the contact information; {@code false} otherwise.
     */
    public void setAllowVisitContactsDict(boolean allowVisitContactsDict) {
        putBoolean("allow_visit_contacts_dict", allowVisitContactsDict);
    }

    /**
     * Sets whether to automatically capitalize the first letter of English
     * sentences.
     *
     * @param autoCap {@code true} to automatically capitalize the first letter
     *     of English sentences; {@code false} otherwise.
     */
    public void setAutoCap(boolean autoCap) {
        putBoolean("auto_cap", autoCap);
    }

    /**
     * Returns whether to allow the input method to read the contact information.
     *
     * @return {@code true} if the input method may read the contact
     * information; {@code false} otherwise.
     */
    public boolean isAllowVisitContactsDict() {
        return this.dao.getBoolean("allow_visit_contacts_dict", false);
    }

    /**
     * Returns whether the lexicon is automatically updated.
     *
     * @return {@code true} if the lexicon is automatically updated,
     *     {@code false} otherwise.
     */
    public boolean isAutoUpdateDict() {
        return this.dao.getBoolean("auto_update_dict", false);
    }

    /**
     * Sets whether the Chinese stroke is enabled.
     *
     * @param chineseStroke {@code true} to enable the Chinese stroke;
     *     {@code false} otherwise.
     */
    public void setChineseStroke(boolean chineseStroke) {
        putBoolean("chinese_stroke", chineseStroke);
    }

    /**
     * Sets the SharedPreferences version.
     *
     * @param prefVersion the SharedPreferences version to set.
     */
    public void setPrefVersion(int prefVersion) {
        putInt("pref_version", prefVersion);
    }

    /**
     * Sets the vibrator effect timing.
     *
     * @param vibrateEffectTiming the vibrator effect timing to set.
     */
    public void setVibratorEffectTiming(int vibrateEffectTiming) {
        putInt("vibrator_effect_timing", vibrateEffectTiming);
    }

    /**
     * Sets whether to use the intelligent statement input mode.
     *
     * @param isIntStatementInputEnable {@code true} to use the intelligent
     *     statement input mode; {@code false} otherwise.
     */
    public void setIntelligentStatementInput(boolean isIntStatementInputEnable) {
        putBoolean("intelligent_statement_input", isIntStatementInputEnable);
        // The new value is stored first and then pushed to the native engine, so the stored
        // setting and the engine stay in step. Writing the key straight to the DAO would skip this
        // native call.
        ImeCHSEngine.nativeImSetPredictionTrieEnable(isIntStatementInputEnable);
    }

    /**
     * Gets the handwriting mode.
     *
     * @return the handwriting mode.
     */
    public int getHandwritingMode() {
        return this.dao.getInt("handwriting_mode", 1);
    }

    /**
     * Sets whether the pinyin nine-key keyboard is enabled.
     *
     * @param pinyinNineKey {@code true} to enable the pinyin nine-key
     *     keyboard; {@code false} otherwise.
     */
    public void setPinyinNineKey(boolean pinyinNineKey) {
        putBoolean("pinyin_nine_key", pinyinNineKey);
    }

    /**
     * Gets the keyboard style.
     *
     * @return the keyboard style.
     */
    public int getKeyboardStyle() {
        // -1 is used as the "never set" marker, so any stored value, including 0, is returned as
        // it is.
        int style = this.dao.getInt("keyboard_style", -1);
        if (style != -1) {
            return style;
        }
        // With nothing stored, the result depends on the region check and on GuidePref. If both
        // are true, the key is read again with a default of 1. The key was just seen as absent, so
        // this gives 1. Otherwise the result is 2.
        return (CommonUtils.isSimplifiedChineseRegion() && GuidePref.getInstance()
            .isPreferredKbdStyleSelected()) ? this.dao.getInt("keyboard_style", 1)
            : 2;
    }

    /**
     * Sets whether smart reply is downloaded.
     *
     * @param smartReplyDownloadResult {@code true} if smart reply is downloaded;
     *     {@code false} otherwise.
     */
    public void setSmartReplyDownloaded(boolean smartReplyDownloadResult) {
        putBoolean("is_smart_reply_downloaded", smartReplyDownloadResult);
    }

    /**
     * Gets the fuzzy pinyin settings.
     *
     * @return the fuzzy pinyin settings.
     */
    public int getPinyinFuzzyValue() {
        // This reads pinyin_fuzzy_value, which is a separate key from fuzzy_set_num. Both default
        // to 7, but setFuzzySetNum updates only fuzzy_set_num.
        return this.dao.getInt("pinyin_fuzzy_value", 7);
    }


    /**
     * Gets the SharedPreferences version.
     *
     * @return the SharedPreferences version to get.
     */
    public int getPrefVersion() {
        return this.dao.getInt("pref_version", 0);
    }

    /**
     * Gets the vibrator effect timing.
     *
     * @return the vibrator effect timing.
     */
    public int getVibratorEffectTiming() {
        return this.dao.getInt("vibrator_effect_timing", 0);
    }

    /**
     * Gets the vibration amplitude.
     *
     * @return the vibration amplitude.
     */
    public int getVibratorEffectAmplitude() {
        return this.dao.getInt("vibrator_effect_amplitude", 100);
    }

    /**
     * Gets the default vibration amplitude.
     *
     * @return the default vibration amplitude.
     */
    public int getDefaultVibrateAmplitude() {
        // This is the amplitude used when the old vibrate-on flag is upgraded. It is 32 on Honor
        // devices and 12 on all others.
        return BuildCompatUtils.isHonorDevice() ? 32
                : 12;
    }

    /**
     * Returns whether the first letter of English sentences is automatically
     * capitalized.
     *
     * @return {@code true} if the first letter of English sentences is
     *     automatically capitalized, {@code false} otherwise.
     */
    public boolean isAutoCap() {
        return this.dao.getBoolean("auto_cap", false);
    }

    /**
     * Returns whether a space is automatically added after a word is selected.
     *
     * @return {@code true} if a space is automatically added after a word is
     *     selected, {@code false} otherwise.
     */
    public boolean isAutoInputSpace() {
        return this.dao.getBoolean("auto_input_space", true);
    }

    /**
     * Returns whether to allow display input setting.
     *
     * @return {@code true} to allow display input setting; {@code false}
     *     otherwise.
     */
    public boolean isChangeInitSetting() {
        return this.dao.getBoolean("change_init_setting", false);
    }

    /**
     * Returns whether the Chinese stroke is enabled.
     *
     * @return {@code true} if the Chinese stroke is enabled, {@code false}
     *     otherwise.
     */
    public boolean isChineseStroke() {
        return this.dao.getBoolean("chinese_stroke", false);
    }

    /**
     * Returns whether the cloud candidate is enabled.
     *
     * @return {@code true} if the cloud candidate is enabled,
     *     {@code false} otherwise.
     */
    public boolean isCloudCandidate() {
        return this.dao.getBoolean("cloud_candidate", false);
    }


    /**
     * Returns whether to allow display pinyin editing position.
     *
     * @return {@code true} to allow display pinyin editing position.
     *     {@code false} otherwise.
     */
    public boolean isEditPyDisplayPos() {
        return this.dao.getBoolean("edit_py_display_pos", true);
    }

    /**
     * Returns whether the English QWERTY keyboard is enabled.
     *
     * @return {@code true} if the English QWERTY keyboard is enabled,
     *     {@code false} otherwise.
     */
    public boolean isEnglishQwertyAll() {
        return this.dao.getBoolean("english_qwerty_all", false);
    }

    /**
     * Returns whether handwriting is enabled.
     *
     * @return {@code true} if handwriting is enabled, {@code false} otherwise.
     */
    public boolean isHandWrite() {
        return this.dao.getBoolean("hand_write", false);
    }

    /**
     * Sets the fuzzy pinyin settings.
     *
     * @param fuzzySetNum the fuzzy pinyin settings to set.
     */
    public void setFuzzySetNum(int fuzzySetNum) {
        putInt("fuzzy_set_num", fuzzySetNum);
    }

    /**
     * Sets the writing pen color state of handwriting candidate keyboard.
     *
     * @param color the writing pen color state to set.
     */
    public void setHandWritePenColorState(int color) {
        putInt("hand_write_pen_color_state", color);
    }


    /**
     * Sets whether to automatically add a space after a word is selected.
     *
     * @param keySpaceEnabled {@code true} to automatically add a space after a
     *     word is selected; {@code false} otherwise.
     */
    public void setAutoInputSpace(boolean keySpaceEnabled) {
        putBoolean("auto_input_space", keySpaceEnabled);
    }

    /**
     * Sets whether to allow display input setting.
     *
     * @param changeInitSetting {@code true} to allow display input setting;
     *     {@code false} otherwise.
     */
    public void setChangeInitSetting(boolean changeInitSetting) {
        putBoolean("change_init_setting", changeInitSetting);
    }

    /**
     * Sets the keyboard style.
     *
     * @param keyboardStyle the keyboard style to set.
     */
    public void setKeyboardStyle(int keyboardStyle) {
        putInt("keyboard_style", keyboardStyle);
    }

    /**
     * Sets whether the English QWERTY keyboard is enabled.
     *
     * @param englishQwertyAll {@code true} to enable the English QWERTY
     *     keyboard; {@code false} otherwise.
     */
    public void setEnglishQwertyAll(boolean englishQwertyAll) {
        putBoolean("english_qwerty_all", englishQwertyAll);
    }

    /**
     * Sets whether handwriting is enabled.
     *
     * @param handWrite {@code true} to enable handwriting; {@code false}
     *     otherwise.
     */
    public void setHandWrite(boolean handWrite) {
        putBoolean("hand_write", handWrite);
    }

    /**
     * Sets whether to enable online speech input.
     *
     * @param onlineVoiceInput {@code true} to enable online speech input;
     *     {@code false} otherwise.
     */
    public void setOnlineVoiceInput(boolean onlineVoiceInput) {
        putBoolean("online_voice_input", onlineVoiceInput);
    }

    /**
     * Get the handwriting shape.
     *
     * @return the handwriting shape.
     */
    public int getHandwritingShape() {
        return this.dao.getInt("handwriting_shape", 1);
    }

    /**
     * Gets the keys of the keyboard switches.
     *
     * @return the list of switch keys.
     */
    public List<String> getSwitchKeyList() {
        // The list is a fixed-size view backed by the shared static array. Adding or removing
        // entries throws an exception, and set() would change switchKeys for every caller.
        return Arrays.asList(switchKeys);
    }

    /**
     * Sets whether the Tibetan language is enabled.
     *
     * @param tibetan {@code true} to enable the Tibetan language;
     *     {@code false} otherwise.
     */
    public void setTibetan(boolean tibetan) {
        putBoolean("tibetan", tibetan);
    }

    /**
     * Enable automatic completion of the verification code.
     *
     * @param verificationCodeAutomaticFilling {@code true} enable automatic
     *     completion of the verification code; {@code false} otherwise.
     */
    public void setVerificationCodeAutomaticFilling(boolean verificationCodeAutomaticFilling) {
        putBoolean("verification_code_automatic_filling", verificationCodeAutomaticFilling);
    }

    /**
     * Gets the handwriting candidate keyboard pen color.
     *
     * @param context the Context for obtaining color.
     * @param defColorVal the default color value.
     * @return the handwriting candidate keyboard pen color value.
     */
    public int getHandWritePenColor(Context context, int defColorVal) {
        //The initial set of color values is the first color
        int colorState = this.dao.getInt("hand_write_pen_color_state", 0);
        // -1 marks "no color resource". This covers any state outside 0 to 5, where 5 is
        // penColors.length - 1, and also negative values, which then fall back to defColorVal.
        int penColorValue = -1;
        if (colorState >= 0 && colorState < penColors.length) {
            penColorValue = penColors[colorState];
        }

        // Resource ids are positive, so a value greater than 0 means a valid palette entry was
        // found. For example, state 2 resolves R.color.emui_attr_color1 through the given context.
        if (penColorValue > 0) {
            return context.getColor(penColorValue);
        } else {
            return defColorVal;
        }
    }

    /**
     * Sets the handwriting mode.
     *
     * @param mode the handwriting mode to set.
     */
    public void setHandwritingMode(int mode) {
        putInt("handwriting_mode", mode);
    }

    /**
     * Sets the handwriting shape.
     *
     * @param shape the handwriting shape to set.
     */
    public void setHandwritingShape(int shape) {
        putInt("handwriting_shape", shape);
    }

    /**
     * This exposes the backing DAO, so callers can read or write keys directly, without going
     * through saveBoolean or saveInt.
     */
    public SettingDaoImpl getDao() {
        return this.dao;
    }

    /**
     * Gets the fuzzy pinyin settings.
     *
     * @return the fuzzy pinyin settings.
     */
    public int getFuzzySetNum() {
        return this.dao.getInt("fuzzy_set_num", 7);
    }

    /**
     * Returns whether fuzzy pinyin is enabled.
     *
     * @return {@code true} if fuzzy pinyin is enabled, {@code false} otherwise.
     */
    public boolean isFuzzyPinyinSwitch() {
        return this.dao.getBoolean("fuzzy_pinyin_switch", false);
    }

    /**
     * Gets the writing pen color state of the handwriting candidate keyboard.
     *
     * @return the writing pen color state of the handwriting candidate
     *     keyboard.
     */
    public int getHandWritePenColorState() {
        return this.dao.getInt("hand_write_pen_color_state", 0);
    }

    /**
     * Obtains the value of the Boolean type based on keys.
     *
     * @param key the setting key.
     * @param defaultVal the value returned when the setting is not stored.
     * @return the stored value, or defaultVal if none is stored.
     */
    public boolean getBooleanSetting(String key, boolean defaultVal) {
        return this.dao.getBoolean(key, defaultVal);
    }

    /**
     * Sets whether to enable online features.
     *
     * @param skbOnlineSettingsOn {@code true} to enable online features;
     *     {@code false} otherwise.
     */
    public void setOnlineFeaturesEnabled(boolean skbOnlineSettingsOn) {
        // Turning online features off also turns off the intelligent statement input, going
        // through its setter so the native engine is updated too. It also turns off verification
        // code auto-fill and contact reading. Turning online features on does not switch these
        // three back on.
        if (!skbOnlineSettingsOn) {
            setIntelligentStatementInput(false);
            // These writes go straight to the DAO instead of through putBoolean.
            this.dao.putBoolean("verification_code_automatic_filling", false);
            this.dao.putBoolean("allow_visit_contacts_dict", false);
        }
        // These three flags, and the two privacy protocol values below, always follow the switch
        // in both directions.
        this.dao.putBoolean("auto_update_dict", skbOnlineSettingsOn);
        this.dao.putBoolean("cloud_candidate", skbOnlineSettingsOn);
        this.dao.putBoolean("online_voice_input", skbOnlineSettingsOn);
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(skbOnlineSettingsOn);
        ProtocolPref.getInstance().setPrivacyProtocolInfo(skbOnlineSettingsOn);
    }

    /**
     * Saves a keyboard switch while the initial settings are unchanged: the default switches are
     * applied first, so this change is kept on top of them.
     *
     * @param key the setting key.
     * @param value the value to store.
     */
    public void saveBooleanSetting(String key, boolean value) {
        KeyboardSettingUtil.initDefaultSettings();
        putBoolean(key, value);
    }

    /**
     * The parameter name does not match the key. The value is stored under pinyin_qwerty_all.
     */
    public void setPinyinQwertyAll(boolean enableLocalPredict) {
        putBoolean("pinyin_qwerty_all", enableLocalPredict);
    }
}
