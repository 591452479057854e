/*
 * Check box preference stored under its key in SettingDaoImpl and shown through a radio button
 * when its layout has one. onBindView copies the checked state onto that button after the
 * framework binds the row.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.SettingDaoImpl;

public class RadioButtonPreference extends CheckBoxPreference {

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // the layout may not contain the radio button
        RadioButton button = (RadioButton)view.findViewById(R.id.setting_radio_button);
        if (button != null) {
            // Mirrors the state on every bind, since nothing else here connects the button to the
            // preference.
            button.setChecked(isChecked());
        }
    }

    public RadioButtonPreference(Context context) {
        super(context);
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

        // Passing !value as the fallback makes a missing key read as different from value, so the
        // first save always writes and later saves write only changes.
        if (value == getPersistedBoolean(!value)) {
            return true;
        }

        SettingDaoImpl.getInstance().putBoolean(getKey(), value);
        return true;
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
