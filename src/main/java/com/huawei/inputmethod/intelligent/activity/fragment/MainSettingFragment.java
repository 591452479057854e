/*
 * Top-level settings list that sends each entry to its sub-screen. onCreate adds the preference
 * XML; once the activity exists, the fragment looks up each entry by key and registers itself as
 * the click listener. A click passes a fast-click filter, a null-activity check and an empty-key
 * check. handleSettingKey then opens SubSettingActivity with the chosen fragment's class name, or
 * AboutSettingActivity for the about entry.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.AboutSettingActivity;
import com.huawei.inputmethod.intelligent.activity.SubSettingActivity;
import com.huawei.inputmethod.intelligent.util.FastClickFilter;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * 主设置fragment
 */
public class MainSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Static object handed to FastClickFilter; being static, it is the same object for every
     * instance of this fragment.
     */
    private static final Object clickLock = new Object();
    private static final String TAG = "MainSettingFragment";

    /**
     * Set in onActivityCreated; clicks return false while it is null.
     */
    private Activity activity;
    // 对应preference资源文件中的key
    private Preference keyboardSettingPref = null;
    private Preference cnInputSettingPref = null;
    private Preference enInputSettingPref;
    private Preference handInputSettingPref;
    private Preference dictSettingPref;
    private Preference wisdomAssistSettingPref;
    private Preference aboutSettingPref;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so bindPreferences can tell whether a view was created.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    private boolean handleSettingKey(String key) {
        // Returns true for a recognised key so the click is consumed; unknown keys return false.
        boolean ret = true;
        switch (key) {
            case "keyboard_setting":
                // Sub-screens are named by fully qualified class name, sent to SubSettingActivity
                // by openSubSetting.
                openSubSetting(KeyboardSettingFragment.class.getName());
                break;
            case "cn_input_setting":
                openSubSetting(InputCnSettingFragment.class.getName());
                break;
            case "en_input_setting":
                openSubSetting(InputEnSettingFragment.class.getName());
                break;
            case "hand_input_setting":
                openSubSetting(InputHandSettingFragment.class.getName());
                break;
            case "dict_setting":
                openSubSetting(DictSettingFragment.class.getName());
                break;
            case "wisdom_assist_setting":
                openSubSetting(WisdomAssistSettingFragment.class.getName());
                break;
            case "about_setting":
                // About is a separate activity, not a fragment hosted by SubSettingActivity.
                startActivity(new Intent(activity, AboutSettingActivity.class));
                break;
            default:
                ret = false;
        }
        return ret;
    }

    private void bindPreferences() {
        // With no view, no entries are looked up and none get click listeners.
        if (rootView == null) {
            return;
        }
        this.keyboardSettingPref = findPreference("keyboard_setting");
        this.cnInputSettingPref = findPreference("cn_input_setting");
        this.enInputSettingPref = findPreference("en_input_setting");
        this.handInputSettingPref = findPreference("hand_input_setting");
        this.dictSettingPref = findPreference("dict_setting");
        this.wisdomAssistSettingPref = findPreference("wisdom_assist_setting");
        this.aboutSettingPref = findPreference("about_setting");
        bindClickListeners();
    }

    private void bindClickListeners() {
        if (this.keyboardSettingPref != null) {
            keyboardSettingPref.setOnPreferenceClickListener(this);
        }
        if (this.cnInputSettingPref != null) {
            cnInputSettingPref.setOnPreferenceClickListener(this);
        }
        if (this.enInputSettingPref != null) {
            enInputSettingPref.setOnPreferenceClickListener(this);
        }
        if (this.handInputSettingPref != null) {
            handInputSettingPref.setOnPreferenceClickListener(this);
        }
        if (this.dictSettingPref != null) {
            dictSettingPref.setOnPreferenceClickListener(this);
        }
        if (this.wisdomAssistSettingPref != null) {
            wisdomAssistSettingPref.setOnPreferenceClickListener(this);
        }
        if (this.aboutSettingPref != null) {
            aboutSettingPref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate added the XML and onCreateView built the view, so findPreference can
        // find the entries here.
        activity = getActivity();
        bindPreferences();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_main);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "settingFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Null preference or a click the filter rejects as too fast returns false, so nothing
        // opens.
        if (preference == null || FastClickFilter.isFastClick(clickLock)) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        String key = preference.getKey();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return handleSettingKey(key);
    }

    private void openSubSetting(String className) {
        Intent intent = new Intent();
        // Fragment class name travels as the "FRAGMENT_NAME" extra; the target uses getActivity
        // directly rather than the cached activity field.
        intent.putExtra("FRAGMENT_NAME", className);
        intent.setClass(getActivity(), SubSettingActivity.class);
        startActivity(intent);
    }
}
