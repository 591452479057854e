/*
 * Shows the English input settings: two switches, one for automatic capitalization and one for
 * automatic space insertion. onActivityCreated finds them, loads their states and attaches this
 * fragment as their change listener. Each change flips the matching Settings value and sets the
 * switch to match.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.preference.ImeSwitchPreference;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Input english settings fragment
 *
 */
public class InputEnSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private ImeSwitchPreference autoCapPreference;
    private ImeSwitchPreference autoInputSpacePreference;

    private void bindChangeListeners() {
        if (autoCapPreference != null) {
            autoCapPreference.setOnPreferenceChangeListener(this);
        }
        if (autoInputSpacePreference != null) {
            autoInputSpacePreference.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Passes false to loadChecked for auto capitalization and true for auto space.
     */
    private void applyInitialStates() {
        if (autoCapPreference != null) {
            autoCapPreference.loadChecked(false);
        }
        if (autoInputSpacePreference != null) {
            autoInputSpacePreference.loadChecked(true);
        }
    }

    private void findPreferences() {
        autoCapPreference = (ImeSwitchPreference) findPreference("auto_cap");
        autoInputSpacePreference = (ImeSwitchPreference) findPreference("auto_input_space");
    }

    /**
     * The preferences exist only after onCreate has inflated the XML, and their states load before
     * listeners are attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findPreferences();

        applyInitialStates();

        bindChangeListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.input_english_setting_label);
        addPreferencesFromResource(R.xml.preference_input_en);
    }

    /**
     * Flips the stored Settings value instead of reading newValue and sets the switch to the
     * flipped value itself. It returns false for both handled keys so the framework does not apply
     * the change a second time; unknown keys return true and a null preference returns false. For
     * example, with auto-cap stored as false, a tap stores true and checks the switch.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null) {
            Logger.logInfo("InputEnSettingFragment", "onPreferenceChange preference is null.");
            return false;
        }

        boolean isHandled = false;
        String key = preference.getKey();
        switch (key) {
            case "auto_cap":
                boolean isAutoCap = !Settings.getInstance().isAutoCap();
                if (autoCapPreference != null) {
                    autoCapPreference.setChecked(isAutoCap);
                }
                Settings.getInstance().setAutoCap(isAutoCap);
                isHandled = true;
                break;
            case "auto_input_space":
                boolean isAutoSpace = !Settings.getInstance().isAutoInputSpace();
                if (autoInputSpacePreference != null) {
                    autoInputSpacePreference.setChecked(isAutoSpace);
                }
                Settings.getInstance().setAutoInputSpace(isAutoSpace);
                isHandled = true;
                break;
            default:
                break;
        }

        return !isHandled;
    }
}
