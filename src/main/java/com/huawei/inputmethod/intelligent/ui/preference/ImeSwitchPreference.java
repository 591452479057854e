/*
 * Switch whose state is read through SettingDaoImpl and written through Settings by one of two
 * routes. Keys in the switch-key list go through saveBooleanSetting while the initial settings are
 * unchanged, and all other keys go through putBoolean. loadChecked sets the state and records the
 * default that persistBoolean and reloadChecked fall back on.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.huawei.inputmethod.intelligent.model.storage.SettingDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

public class ImeSwitchPreference extends SwitchPreference {
    /**
     * Last default passed to loadChecked; false before the first call.
     */
    private boolean defaultValue;

    public ImeSwitchPreference(Context context) {
        super(context);
    }

    public void loadChecked(boolean defValue) {
        defaultValue = defValue;
        setChecked(SettingDaoImpl.getInstance().getBoolean(getKey(), defValue));
    }

    @Override
    protected boolean getPersistedBoolean(boolean defValue) {
        if (!shouldPersist()) {
            return defValue;
        }

        return SettingDaoImpl.getInstance().getBoolean(getKey(), defValue);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }

        // No write happens when the new value equals the stored one or, with no key stored, the
        // recorded default.
        if (value == getPersistedBoolean(defaultValue)) {
            return true;
        }

        Settings settingsInstance = Settings.getInstance();
        // switch keys are saved another way while the initial settings are unchanged
        if (settingsInstance.getSwitchKeyList().contains(getKey()) && !settingsInstance.isChangeInitSetting()) {
            settingsInstance.saveBooleanSetting(getKey(), value);
        } else {
            settingsInstance.putBoolean(getKey(), value);
        }

        return true;
    }

    public ImeSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Re-reads the stored value, for example after it was changed outside this preference, and
     * reuses the default from loadChecked.
     */
    public void reloadChecked() {
        setChecked(SettingDaoImpl.getInstance().getBoolean(getKey(), defaultValue));
    }

    public ImeSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
