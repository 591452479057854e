/*
 * Lets the user turn on a switch whose checked state is the inverse of a stored boolean. Reads go
 * through SettingDaoImpl and writes go through Settings, and both flip the value. loadChecked sets
 * the switch and records the fallback that persistBoolean uses when it compares against what is
 * stored.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.huawei.inputmethod.intelligent.model.storage.SettingDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

public class EditPyDisplayPosSwitchPreference extends SwitchPreference {
    /**
     * Fallback for the read inside persistBoolean; loadChecked stores it already inverted, and it
     * is false until loadChecked runs.
     */
    private boolean defaultValue;

    public EditPyDisplayPosSwitchPreference(Context context) {
        super(context);
    }

    /**
     * load check state, the stored value is the inverse of the checked state
     */
    public void loadChecked(boolean defValue) {
        defaultValue = !defValue;
        // A stored true shows the switch off; with nothing stored and defValue false, the switch
        // shows on.
        setChecked(!SettingDaoImpl.getInstance().getBoolean(getKey(), defValue));
    }

    /**
     * get persistBoolean
     */
    @Override
    protected boolean getPersistedBoolean(boolean defValue) {
        if (!shouldPersist()) {
            return !defValue;
        }

        return !SettingDaoImpl.getInstance().getBoolean(getKey(), defValue);
    }

    /**
     * set persistBoolean
     */
    @Override
    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }

        // Skips the write when the new checked state already matches the one read back.
        if (value == getPersistedBoolean(defaultValue)) {
            return true;
        }
        // Inverted on write, so turning the switch on (value true) stores false.
        Settings.getInstance().putBoolean(getKey(), !value);
        return true;
    }

    public EditPyDisplayPosSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPyDisplayPosSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditPyDisplayPosSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
