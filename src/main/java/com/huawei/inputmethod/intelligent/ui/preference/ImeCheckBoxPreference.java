/*
 * Check box that keeps its checked state under its key in SettingDaoImpl instead of the
 * framework's shared preferences, and reads and writes the value unchanged. loadChecked should run
 * before persistBoolean so the comparison falls back to the intended default.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.inputmethod.intelligent.model.storage.SettingDaoImpl;

public class ImeCheckBoxPreference extends CheckBoxPreference {
    /**
     * Default passed to loadChecked; false until loadChecked is called.
     */
    private boolean defaultValue;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    public ImeCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * load check state
     */
    public void loadChecked(boolean defValue) {
        defaultValue = defValue;
        setChecked(SettingDaoImpl.getInstance().getBoolean(getKey(), defValue));
    }

    /**
     * get persistBoolean
     */
    @Override
    protected boolean getPersistedBoolean(boolean defValue) {
        if (!shouldPersist()) {
            // With persistence off, the caller's default comes back unchanged.
            return defValue;
        }

        return SettingDaoImpl.getInstance().getBoolean(getKey(), defValue);
    }

    /**
     * set persistBoolean
     */
    @Override
    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            // Returning false tells the framework nothing was stored.
            return false;
        }

        // If the key is absent and value equals defaultValue, nothing is written, and later reads
        // still yield that default.
        if (value == getPersistedBoolean(defaultValue)) {
            return true;
        }
        SettingDaoImpl.getInstance().putBoolean(getKey(), value);
        return true;
    }

    public ImeCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImeCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
