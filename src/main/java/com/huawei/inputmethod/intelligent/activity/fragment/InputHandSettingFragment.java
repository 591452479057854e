/*
 * Shows the handwriting settings as two radio groups, stroke shape and writing mode, each stored
 * in Settings as the index of the chosen option. findPreferences builds the ordered option lists,
 * and initCheckedStates checks the option whose index matches the stored value. onPreferenceChange
 * checks the chosen option, unchecks the rest of its group and saves the new index. The
 * isInitialized flag lets changes pass through untouched until the stored states have been
 * applied.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.preference.RadioButtonPreference;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwritten Input Settings
 *
 */
public class InputHandSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    private RadioButtonPreference shapePencilPreference;
    private RadioButtonPreference shapePenPreference;
    private RadioButtonPreference shapeBrushPreference;
    private RadioButtonPreference modeLigaturesPreference;
    private RadioButtonPreference modeOverwritePreference;

    /**
     * List position is the stored value. shapeOptions runs pen 0, pencil 1, brush 2, and
     * modeOptions runs ligatures 0, overwrite 1, fixed by the add order in findPreferences rather
     * than by the field order.
     */
    private final List<RadioButtonPreference> shapeOptions = new ArrayList<>(10);
    private final List<RadioButtonPreference> modeOptions = new ArrayList<>(10);

    /**
     * Set once initCheckedStates has run; until then onPreferenceChange returns true without
     * saving.
     */
    private boolean isInitialized;

    private void bindChangeListeners() {
        if (shapePencilPreference != null) {
            shapePencilPreference.setOnPreferenceChangeListener(this);
        }
        if (shapePenPreference != null) {
            shapePenPreference.setOnPreferenceChangeListener(this);
        }
        if (shapeBrushPreference != null) {
            shapeBrushPreference.setOnPreferenceChangeListener(this);
        }
        if (modeLigaturesPreference != null) {
            modeLigaturesPreference.setOnPreferenceChangeListener(this);
        }
        if (modeOverwritePreference != null) {
            modeOverwritePreference.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * A stored shape of 1, for example, checks pencil and unchecks pen and brush. A stored value
     * outside the list range leaves every option in that group unchecked.
     */
    private void initCheckedStates() {
        Settings settings = Settings.getInstance();
        for (RadioButtonPreference pref : shapeOptions) {
            pref.setChecked(settings.getHandwritingShape() == shapeOptions.indexOf(pref));
        }
        for (RadioButtonPreference pref : modeOptions) {
            pref.setChecked(settings.getHandwritingMode() == modeOptions.indexOf(pref));
        }
        isInitialized = true;
        Logger.logInfo("InputHandSettingFragment", "mIsInitialized");
    }

    /**
     * Adding each option right after its lookup fixes the indexes, so changing the order here
     * changes which option a stored number selects.
     */
    private void findPreferences() {
        shapePenPreference = (RadioButtonPreference) findPreference("hand_writing_shape_pen");
        shapeOptions.add(shapePenPreference);

        shapePencilPreference = (RadioButtonPreference) findPreference("hand_writing_shape_pencil");
        shapeOptions.add(shapePencilPreference);

        shapeBrushPreference = (RadioButtonPreference) findPreference("hand_writing_shape_brush");
        shapeOptions.add(shapeBrushPreference);

        modeLigaturesPreference = (RadioButtonPreference) findPreference("hand_writing_mode_ligatures");
        modeOptions.add(modeLigaturesPreference);

        modeOverwritePreference = (RadioButtonPreference) findPreference("hand_writing_mode_overwrite");
        modeOptions.add(modeOverwritePreference);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findPreferences();

        initCheckedStates();

        bindChangeListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Android Q, the CustomColor style is applied to the activity theme ahead of
        // inflation.
        if (!CommonUtils.isAndroidQOrLater() && getActivity() != null) {
            getActivity().getTheme().applyStyle(R.style.CustomColor, true);
        }

        setActionBarTitle(R.string.input_hand_setting_label);

        addPreferencesFromResource(R.xml.preference_input_hand);
    }

    /**
     * Checks the selected option, unchecks the rest of its group and saves its index. It returns
     * false so the framework does not apply newValue on top of this manual state. A radio
     * preference in neither list is left alone and also returns false.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!isInitialized) {
            return true;
        }
        if (!(preference instanceof RadioButtonPreference)) {
            return true;
        }
        Logger.logDebug("InputHandSettingFragment", "onPreferenceChange:" + preference.getKey());
        if (shapeOptions.contains(preference)) {
            for (RadioButtonPreference pref : shapeOptions) {
                if (!pref.equals(preference)) {
                    Logger.logDebug("InputHandSettingFragment",
                            "set :"
                            + pref.getKey()
                            + " to be false");
                    pref.setChecked(false);
                    continue;
                }
                pref.setChecked(true);
            }
            Settings.getInstance().setHandwritingShape(shapeOptions.indexOf(preference));
        } else if (modeOptions.contains(preference)) {
            for (RadioButtonPreference pref : modeOptions) {
                if (!pref.equals(preference)) {
                    pref.setChecked(false);
                    continue;
                }
                pref.setChecked(true);
            }
            Settings.getInstance().setHandwritingMode(modeOptions.indexOf(preference));
        }

        return false;
    }

    /**
     * Does not call super, so nothing is written to outState; after recreation, the checked states
     * are rebuilt from Settings in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logDebug("InputHandSettingFragment", "Activity do not save state");
    }
}
