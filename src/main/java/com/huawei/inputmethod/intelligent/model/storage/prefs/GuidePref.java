/*
 * Tracks which first-use guides have been shown, in the INPUTMETHOD_GUIDE preferences file, plus a
 * few keyboard choices stored alongside them. A lazily built singleton reads seven guide flags
 * once into fields at construction. Each guide setter sets its field to true and writes true, so a
 * flag never goes back to false through this class. The remaining values, such as the last Chinese
 * layout and the preferred keyboard choices, are read from the file on every call.
 */
package com.huawei.inputmethod.intelligent.model.storage.prefs;

/**
 * 存储新手引导信息的SharedPreferences数据工具类.
 */
public class GuidePref extends BasePreference {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile GuidePref sInstance;
    private static final Object INSTANCE_LOCK = new Object();
    private boolean mLanguageKeyGuided;
    private boolean mShiftKeyGuided;

    private boolean mCursorMoveGuided;

    private boolean mSymbolLockGuided;

    private boolean mSlideDeleteGuided;

    private boolean mSwitchCandidateWordModeGuided;

    private boolean mSmartCandidateWordGuided;

    private GuidePref() {
        super("INPUTMETHOD_GUIDE");
        // Flags are loaded only here, so writes to the file that bypass this class's setters are
        // not seen by the cached getters.
        mLanguageKeyGuided = getBoolean("language_key_guided", false);
        mShiftKeyGuided = getBoolean("shift_key_guided", false);
        mCursorMoveGuided = getBoolean("cursor_move_guided", false);
        mSymbolLockGuided = getBoolean("symbol_lock_guided", false);
        mSlideDeleteGuided = getBoolean("slide_delete_guided", false);
        mSwitchCandidateWordModeGuided =
                getBoolean("switch_candidate_word_mode_guided", false);
        mSmartCandidateWordGuided =
                getBoolean("smart_candidate_word_guided", false);
    }

    /**
     * getInstance
     *
     * @return GuidePref
     */
    public static GuidePref getInstance() {
        // Double-checked: the unlocked test avoids taking the lock once the instance exists, and
        // the second test inside the lock stops two threads from both constructing it.
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new GuidePref();
                }
            }
        }
        return sInstance;
    }

    public void setPreferredKbdSelected(boolean selected) {
        putBoolean("preferred_kbd_selected", selected);
    }

    public boolean isAllGuided() {
        // True only when all seven guide flags have been set.
        return (mCursorMoveGuided && mLanguageKeyGuided && mShiftKeyGuided && mSlideDeleteGuided)
                && mSymbolLockGuided && mSwitchCandidateWordModeGuided && mSmartCandidateWordGuided;
    }

    public boolean isCursorMoveGuided() {
        return mCursorMoveGuided;
    }

    public int getLastUseChinaLayout() {
        // Falls back to 285282560 when no layout was saved.
        return getInt("LAST_USE_CHINA_LAYOUT", 285282560);
    }

    public boolean isPreferredKbdSelected() {
        return getBoolean("preferred_kbd_selected", false);
    }

    public boolean isPreferredKbdStyleSelected() {
        return getBoolean("preferred_kbd_style_selected", false);
    }

    public boolean isLanguageKeyGuided() {
        return mLanguageKeyGuided;
    }

    /**
     * Field and file are updated together so the cached flag matches the stored one.
     */
    public void setCursorMoveGuided() {
        mCursorMoveGuided = true;
        putBoolean("cursor_move_guided", true);

    }

    public void setLanguageKeyGuided() {
        mLanguageKeyGuided = true;
        putBoolean("language_key_guided", true);
    }

    public void setShiftKeyGuided() {
        mShiftKeyGuided = true;
        putBoolean("shift_key_guided", true);
    }

    public void setSlideDeleteGuided() {
        mSlideDeleteGuided = true;
        putBoolean("slide_delete_guided", true);
    }

    public void setSmartCandidateWordGuided() {
        mSmartCandidateWordGuided = true;
        putBoolean("smart_candidate_word_guided", true);

    }

    public void setSymbolLockGuided() {
        mSymbolLockGuided = true;
        putBoolean("symbol_lock_guided", true);
    }

    public void setSwitchCandidateWordModeGuided() {
        mSwitchCandidateWordModeGuided = true;
        putBoolean("switch_candidate_word_mode_guided", true);
    }

    public boolean isShiftKeyGuided() {
        return mShiftKeyGuided;
    }

    public boolean isSlideDeleteGuided() {
        return mSlideDeleteGuided;
    }

    public boolean isSmartCandidateWordGuided() {
        return mSmartCandidateWordGuided;
    }

    public boolean isSymbolLockGuided() {
        return mSymbolLockGuided;
    }

    public boolean isSwitchCandidateWordModeGuided() {
        return mSwitchCandidateWordModeGuided;
    }

    public void setLastUseChinaLayout(int layout) {
        putInt("LAST_USE_CHINA_LAYOUT", layout);
    }

    public void setPreferredKbdStyleSelected(boolean selected) {
        putBoolean("preferred_kbd_style_selected", selected);
    }

    public void setKeyboardStyle(int value) {
        putInt("keyboard_style", value);
    }
}
