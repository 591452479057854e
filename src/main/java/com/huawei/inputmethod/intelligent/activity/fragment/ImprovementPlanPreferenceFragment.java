/*
 * Runs the settings screen for a single improvement-plan switch backed by the shared preferences
 * file named in onCreate. Switching it on while consent is pending opens the protocol dialog with
 * request code 2001 and rejects the change; onActivityResult then sets the switch from the result.
 * A shared-preferences listener registered in onCreate and removed in onDestroy, plus a refresh in
 * onResume, keep the switch matching ProtocolPref when the value changes elsewhere.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;

public class ImprovementPlanPreferenceFragment extends BasePreferenceFragment {
    private SwitchPreference improvementPlanPref = null;
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preferences were added in onCreate, which runs before this, so the lookup can find
        // the switch.
        improvementPlanPref = (SwitchPreference) findPreference("improvement_plan");
        improvementPlanPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference == null || newValue == null) {
                    return false;
                }
                if ((boolean)newValue) {
                    if (PermissionUtils.shouldRequestPermission("improvement_plan")) {
                        UserProtocolDialogUtil.showProtocolDialog(ImprovementPlanPreferenceFragment.this, "auto_update_dict", 2001, true, false);
                        // Rejecting the change keeps the switch off until the dialog result
                        // arrives in onActivityResult.
                        return false;
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("ImprovementPlanPreferenceFragment", "onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        // RESULT_OK checks the switch; any other result, such as a cancel, unchecks it.
        if (requestCode == 2001) {
            if (improvementPlanPref != null) {
                improvementPlanPref.setChecked(resultCode == Activity.RESULT_OK);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before addPreferencesFromResource so the XML preferences read and write this file
        // instead of the default one.
        getPreferenceManager().setSharedPreferencesName("INPUTMETHOD_PROTOCOL");
        addPreferencesFromResource(R.xml.preference_improvement_plan);

        // The same preferences instance is kept so onDestroy can unregister from it.
        preferences = getPreferenceManager().getSharedPreferences();
        if(preferences == null){
            return;
        }

        // Keeps the switch in line when the value is changed elsewhere; key may be null when
        // preferences are cleared, so it is checked before the switch.
        preferencesListener = (preferences, key) -> {
            if (key == null) {
                return;
            }
            switch(key) {
                case "improvement_plan":
                    if (improvementPlanPref != null) {
                        improvementPlanPref.setChecked(ProtocolPref.getInstance().isImprovementPlan());
                    }
                    break;
            }
        };
        // SharedPreferences keeps listeners only weakly, so the field reference is what keeps this
        // listener alive.
        preferences.registerOnSharedPreferenceChangeListener(preferencesListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preferences != null && preferencesListener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener);
            // Clearing the field makes a repeated onDestroy skip the unregister.
            preferencesListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (improvementPlanPref != null) {
            // Rereads the stored value on each resume, covering changes made while the listener
            // could not update the view.
            improvementPlanPref.setChecked(ProtocolPref.getInstance().isImprovementPlan());
        }
    }
}
