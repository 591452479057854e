/*
 * Drives the Chinese input settings screen. It inflates the preference XML, then looks up a
 * traditional-Chinese switch, a cloud-candidate switch, a fuzzy-pinyin master switch and fourteen
 * fuzzy-sound checkboxes, loads their states and attaches this fragment as their listener. Each
 * fuzzy checkbox click recomputes one integer whose bits mirror the checked boxes, sends it to the
 * native engine through ImeCHSEngine and stores it in Settings. The master switch shows or hides
 * the checkbox list and sends the engine either the stored integer or 0. Turning on cloud
 * candidates may first need a protocol dialog, whose result under request code 100 sets the switch
 * in onActivityResult.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.preference.ImeCheckBoxPreference;
import com.huawei.inputmethod.intelligent.ui.preference.ImeSwitchPreference;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;
import com.huawei.lm.intelligent.ImeCHSEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Input chinese settings fragment
 *
 */
public class InputCnSettingFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Fuzzy-sound checkboxes, one per key. Each stays null until findFuzzyPreferences runs in
     * onActivityCreated, and stays null for good if the XML lacks that key.
     */
    private ImeCheckBoxPreference zhFuzzyPreference;
    private ImeCheckBoxPreference chFuzzyPreference;
    private ImeCheckBoxPreference shFuzzyPreference;
    private ImeCheckBoxPreference nFuzzyPreference;
    private ImeCheckBoxPreference hFuzzyPreference;
    private ImeCheckBoxPreference rFuzzyPreference;
    private ImeCheckBoxPreference kFuzzyPreference;
    private ImeCheckBoxPreference angFuzzyPreference;
    private ImeCheckBoxPreference engFuzzyPreference;
    private ImeCheckBoxPreference ingFuzzyPreference;
    private ImeCheckBoxPreference iangFuzzyPreference;
    private ImeCheckBoxPreference uangFuzzyPreference;
    private ImeCheckBoxPreference huiFuzzyPreference;
    private ImeCheckBoxPreference hunagFuzzyPreference;
    /**
     * Shared settings singleton: saveFuzzyMode writes the fuzzy mode number to it and
     * setFuzzyEnabled reads it back.
     */
    private Settings settings = Settings.getInstance();

    private ImeSwitchPreference traditionalChinesePreference = null;
    private ImeSwitchPreference cloudCandidatePreference = null;
    private ImeSwitchPreference fuzzyPinyinSwitch = null;

    /**
     * Parallel lists filled by initFuzzyLists in the same order. The key at index i belongs to the
     * checkbox at index i, and i is also that checkbox's bit in the fuzzy mode number, so
     * reordering either list changes what stored numbers mean.
     */
    private final List<ImeCheckBoxPreference> fuzzyPreferences = new ArrayList<>(10);
    private final List<String> fuzzyKeys = new ArrayList<>(10);

    /**
     * Returns true only when the clicked item is one of the fourteen fuzzy checkboxes, after
     * saving the new mode through onFuzzyItemChanged. Any other key, or a null preference, returns
     * false so onPreferenceClick handles it.
     */
    private boolean handleFuzzyClick(Preference preference) {
        boolean fuzzyPreferenceClicked = false;
        if (preference == null) {
            return false;
        }
        String prefKey = preference.getKey();
        switch (prefKey) {
            case "zh_fuzzy_input":
            case "ch_fuzzy_input":
            case "sh_fuzzy_input":
            case "n_fuzzy_input":
            case "h_fuzzy_input":
            case "r_fuzzy_input":
            case "k_fuzzy_input":
            case "ang_fuzzy_input":
            case "eng_fuzzy_input":
            case "ing_fuzzy_input":
            case "iang_fuzzy_input":
            case "uang_fuzzy_input":
            case "hui_fuzzy_input":
            case "hunag_fuzzy_input":
                onFuzzyItemChanged(prefKey);
                fuzzyPreferenceClicked = true;
                break;
            default:
                break;
        }
        return fuzzyPreferenceClicked;
    }

    /**
     * Must run after findFuzzyPreferences, because add stores the references the fields hold at
     * that moment; run earlier, it would fill the list with nulls. Each call appends another
     * fourteen entries, and onActivityCreated is the only caller.
     */
    private void initFuzzyLists() {
        fuzzyPreferences.add(zhFuzzyPreference);
        fuzzyPreferences.add(chFuzzyPreference);
        fuzzyPreferences.add(shFuzzyPreference);
        fuzzyPreferences.add(nFuzzyPreference);
        fuzzyPreferences.add(hFuzzyPreference);
        fuzzyPreferences.add(rFuzzyPreference);
        fuzzyPreferences.add(kFuzzyPreference);
        fuzzyPreferences.add(angFuzzyPreference);
        fuzzyPreferences.add(engFuzzyPreference);
        fuzzyPreferences.add(ingFuzzyPreference);
        fuzzyPreferences.add(iangFuzzyPreference);
        fuzzyPreferences.add(uangFuzzyPreference);
        fuzzyPreferences.add(huiFuzzyPreference);
        fuzzyPreferences.add(hunagFuzzyPreference);

        fuzzyKeys.add("zh_fuzzy_input");
        fuzzyKeys.add("ch_fuzzy_input");
        fuzzyKeys.add("sh_fuzzy_input");
        fuzzyKeys.add("n_fuzzy_input");
        fuzzyKeys.add("h_fuzzy_input");
        fuzzyKeys.add("r_fuzzy_input");
        fuzzyKeys.add("k_fuzzy_input");
        fuzzyKeys.add("ang_fuzzy_input");
        fuzzyKeys.add("eng_fuzzy_input");
        fuzzyKeys.add("ing_fuzzy_input");
        fuzzyKeys.add("iang_fuzzy_input");
        fuzzyKeys.add("uang_fuzzy_input");
        fuzzyKeys.add("hui_fuzzy_input");
        fuzzyKeys.add("hunag_fuzzy_input");
    }

    /**
     * The casts rely on the XML declaring these keys as ImeSwitchPreference and
     * ImeCheckBoxPreference. A key missing from the screen yields null, which the later null
     * checks tolerate.
     */
    private void findFuzzyPreferences() {
        fuzzyPinyinSwitch = (ImeSwitchPreference) findPreference("fuzzy_pinyin_switch");
        zhFuzzyPreference = (ImeCheckBoxPreference) findPreference("zh_fuzzy_input");
        chFuzzyPreference = (ImeCheckBoxPreference) findPreference("ch_fuzzy_input");
        shFuzzyPreference = (ImeCheckBoxPreference) findPreference("sh_fuzzy_input");
        nFuzzyPreference = (ImeCheckBoxPreference) findPreference("n_fuzzy_input");
        hFuzzyPreference = (ImeCheckBoxPreference) findPreference("h_fuzzy_input");
        rFuzzyPreference = (ImeCheckBoxPreference) findPreference("r_fuzzy_input");
        kFuzzyPreference = (ImeCheckBoxPreference) findPreference("k_fuzzy_input");
        angFuzzyPreference = (ImeCheckBoxPreference) findPreference("ang_fuzzy_input");
        engFuzzyPreference = (ImeCheckBoxPreference) findPreference("eng_fuzzy_input");
        ingFuzzyPreference = (ImeCheckBoxPreference) findPreference("ing_fuzzy_input");
        iangFuzzyPreference = (ImeCheckBoxPreference) findPreference("iang_fuzzy_input");
        uangFuzzyPreference = (ImeCheckBoxPreference) findPreference("uang_fuzzy_input");
        huiFuzzyPreference = (ImeCheckBoxPreference) findPreference("hui_fuzzy_input");
        hunagFuzzyPreference = (ImeCheckBoxPreference) findPreference("hunag_fuzzy_input");
    }

    private void findSwitchPreferences() {
        traditionalChinesePreference = (ImeSwitchPreference) findPreference("traditional_chinsese");
        cloudCandidatePreference = (ImeSwitchPreference) findPreference("cloud_candidate");
    }

    /**
     * Loads every item's checked state first, then uses the master switch's resulting state to
     * show or hide the fuzzy checkboxes and push the matching mode to the engine.
     */
    private void initPreferenceStates() {
        setDefaultPreferenceStates();
        if (fuzzyPinyinSwitch != null) {
            fuzzyPinyinSwitch.loadChecked(false);
            setFuzzyEnabled(fuzzyPinyinSwitch.isChecked());
        }
    }

    /**
     * Passes true to loadChecked for the zh, ch and sh checkboxes and false for every other item,
     * including both feature switches.
     */
    private void setDefaultPreferenceStates() {
        if (zhFuzzyPreference != null) {
            zhFuzzyPreference.loadChecked(true);
        }
        if (chFuzzyPreference != null) {
            chFuzzyPreference.loadChecked(true);
        }
        if (shFuzzyPreference != null) {
            shFuzzyPreference.loadChecked(true);
        }
        if (nFuzzyPreference != null) {
            nFuzzyPreference.loadChecked(false);
        }
        if (hFuzzyPreference != null) {
            hFuzzyPreference.loadChecked(false);
        }
        if (rFuzzyPreference != null) {
            rFuzzyPreference.loadChecked(false);
        }
        if (kFuzzyPreference != null) {
            kFuzzyPreference.loadChecked(false);
        }
        if (angFuzzyPreference != null) {
            angFuzzyPreference.loadChecked(false);
        }
        if (engFuzzyPreference != null) {
            engFuzzyPreference.loadChecked(false);
        }
        if (ingFuzzyPreference != null) {
            ingFuzzyPreference.loadChecked(false);
        }
        if (iangFuzzyPreference != null) {
            iangFuzzyPreference.loadChecked(false);
        }
        if (uangFuzzyPreference != null) {
            uangFuzzyPreference.loadChecked(false);
        }
        if (huiFuzzyPreference != null) {
            huiFuzzyPreference.loadChecked(false);
        }
        if (hunagFuzzyPreference != null) {
            hunagFuzzyPreference.loadChecked(false);
        }
        if (traditionalChinesePreference != null) {
            traditionalChinesePreference.loadChecked(false);
        }
        if (cloudCandidatePreference != null) {
            cloudCandidatePreference.loadChecked(false);
        }
    }

    /**
     * Builds the mode number bit by bit, where a checked box at list index i sets bit i. For
     * example, with only zh (index 0) and sh (index 2) checked, the array holds 1 at slots 0 and
     * 2, the reversed string is 0000000000000101, and parseInt gives 5. The 16-slot array covers
     * all 14 indexes, so the number stays below 65536.
     */
    private void saveFuzzyMode() {
        int[] fuzzySetting = new int[16];
        for (ImeCheckBoxPreference preference : fuzzyPreferences) {
            if (preference.isChecked()) {
                // indexOf returns the first matching entry, which is this checkbox's own slot as
                // long as each checkbox appears once in the list.
                int index = fuzzyPreferences.indexOf(preference);
                fuzzySetting[index] = 1;
                Logger.logDebug("InputCnSettingFragment", " index of setRadioButtonStatus: " + index);
            }
        }
        StringBuilder fuzzyBinaryString = new StringBuilder(16);
        // Appends from the highest slot down, so slot 0 ends up as the rightmost, least
        // significant binary digit.
        for (int i = fuzzySetting.length - 1; i >= 0; i--) {
            fuzzyBinaryString.append(fuzzySetting[i]);
        }
        String finalBinaryString = fuzzyBinaryString.toString();
        int fuzzyModeNumber = 0;
        // A parse failure leaves the mode at 0, the same value setFuzzyEnabled sends when the
        // feature is off.
        try {
            fuzzyModeNumber = Integer.parseInt(finalBinaryString, 2);
        } catch (NumberFormatException ex) {
            Logger.logDebug("InputCnSettingFragment", "setRadioButtonStatus: " + ex);
        }
        // The engine gets the new mode at once. Settings keeps it so setFuzzyEnabled can restore
        // it when the master switch is turned on again.
        ImeCHSEngine.nativeImSetFuzzyMode(fuzzyModeNumber);
        settings.setFuzzySetNum(fuzzyModeNumber);
        Logger.logDebug("InputCnSettingFragment",
                " binaryString: " + finalBinaryString + " octalNum: " + fuzzyModeNumber);
    }

    /**
     * The cloud and master switches get change listeners, while the fuzzy checkboxes get click
     * listeners, so fuzzy edits go through onPreferenceClick and handleFuzzyClick.
     */
    private void bindPreferenceListeners() {
        if (cloudCandidatePreference != null) {
            cloudCandidatePreference.setOnPreferenceChangeListener(this);
        }
        if (zhFuzzyPreference != null) {
            zhFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (chFuzzyPreference != null) {
            chFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (shFuzzyPreference != null) {
            shFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (nFuzzyPreference != null) {
            nFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (hFuzzyPreference != null) {
            hFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (rFuzzyPreference != null) {
            rFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (kFuzzyPreference != null) {
            kFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (angFuzzyPreference != null) {
            angFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (engFuzzyPreference != null) {
            engFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (ingFuzzyPreference != null) {
            ingFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (iangFuzzyPreference != null) {
            iangFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (uangFuzzyPreference != null) {
            uangFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (huiFuzzyPreference != null) {
            huiFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (hunagFuzzyPreference != null) {
            hunagFuzzyPreference.setOnPreferenceClickListener(this);
        }
        if (fuzzyPinyinSwitch != null) {
            fuzzyPinyinSwitch.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Order matters here. Preferences must be found before the lists copy their references and
     * before states load, and listeners are attached only after the initial states are in place.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findSwitchPreferences();
        findFuzzyPreferences();
        initFuzzyLists();

        initPreferenceStates();

        bindPreferenceListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("InputCnSettingFragment",
                "onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        // Any result other than RESULT_OK, including a cancelled dialog, leaves the cloud switch
        // unchecked.
        boolean isChecked = (resultCode == Activity.RESULT_OK);
        // 100 is the request code passed to showProtocolDialog in onPreferenceChange, so this
        // applies the dialog's outcome to the cloud switch.
        if (requestCode == 100) {
            // 修改开关状态
            cloudCandidatePreference.setChecked(isChecked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("InputCnSettingFragment", "enter onCreate()");
        setActionBarTitle(R.string.input_chinese_setting_label);
        // The preferences exist only after this inflation, which is why the lookups wait for
        // onActivityCreated.
        addPreferencesFromResource(R.xml.preference_input_cn);
    }

    /**
     * 当Preference的状态改变时回调
     *
     * @param preference 偏好
     * @param newValue      修改后的值，如checkbox选中时为true
     * @return 状态是否改变。false-不改变；true-改变
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null preference is accepted unchanged by returning true.
        if (preference == null) {
            return true;
        }
        Logger.logDebug("InputCnSettingFragment", "onPreferenceChange:" + preference.getKey());
        String key = preference.getKey();
        switch (key) {
            case "cloud_candidate":
                // Turning the switch on while cloud_input still needs permission opens the
                // protocol dialog and vetoes the change by returning false; the switch is then set
                // from the dialog's result in onActivityResult. Turning it off, or on once
                // permission is settled, returns true and lets the change apply.
                if ((boolean)newValue && PermissionUtils.shouldRequestPermission("cloud_input")) {
                    UserProtocolDialogUtil.showProtocolDialog(this, "cloud_input",
                            100, true);
                    return false;
                }
                break;
            case "fuzzy_pinyin_switch":
                Logger.logInfo("InputCnSettingFragment", "onPreferenceClick:FUZZY_PINYIN_SWITCH");
                // The listener runs before the switch stores its new state, so negating the
                // current state gives the value being applied. For example, a switch that is
                // currently off yields true, which shows the fuzzy list.
                boolean isChecked = !fuzzyPinyinSwitch.isChecked();
                setFuzzyEnabled(isChecked);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Fuzzy checkbox clicks are consumed here and return false; only other keys reach the
        // switch below.
        if (handleFuzzyClick(preference)) {
            return false;
        }
        if (null == preference) {
            return false;
        }
        String key = preference.getKey();
        switch (key) {
            case "fuzzy_pinyin_switch":
                Logger.logInfo("InputCnSettingFragment", "onPreferenceClick:FUZZY_PINYIN_SWITCH");
                setFuzzyEnabled(true);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a cloud switch stored as on is forced off while cloud_input
        // permission is still required.
        if (PermissionUtils.shouldRequestPermission("cloud_input")) {
            // 修改开关状态
            cloudCandidatePreference.setChecked(false);
        }
    }

    /**
     * Maps the key to its list index and saves the whole mode only if the checkbox at that index
     * was found. indexOf gives -1 for a key missing from fuzzyKeys, but handleFuzzyClick passes
     * only the fourteen listed keys.
     */
    private void onFuzzyItemChanged(String key) {
        Logger.logDebug("InputCnSettingFragment", "onFuzzyItemCheckedStatusChanged:" + key);
        int index = fuzzyKeys.indexOf(key);
        ImeCheckBoxPreference pref = fuzzyPreferences.get(index);
        if (pref == null) {
            return;
        }
        saveFuzzyMode();
    }

    /**
     * Adding items to or removing them from the preference screen shows or hides the fuzzy
     * checkboxes. Enabling also restores the saved mode number in the engine, while disabling
     * sends 0 without touching the saved number, so the user's choices return when the switch is
     * turned back on.
     */
    private void setFuzzyEnabled(boolean isEnable) {
        Logger.logDebug("InputCnSettingFragment", "fuzzy switch is open ? " + isEnable);
        // 打开则显示模糊音列表
        if (isEnable) {
            if (fuzzyPreferences != null) {
                for (ImeCheckBoxPreference pref : fuzzyPreferences) {
                    getPreferenceScreen().addPreference(pref);
                }
            }
            int fuzzyMode= settings.getFuzzySetNum();
            ImeCHSEngine.nativeImSetFuzzyMode(fuzzyMode);
            Logger.logDebug("InputCnSettingFragment", "updateFuzzyCheckEnableStatus --> fuzzyMode: " + fuzzyMode);
        } else {
            // 关闭则隐藏模糊音列表
            if (fuzzyPreferences != null) {
                for (ImeCheckBoxPreference pref : fuzzyPreferences) {
                    getPreferenceScreen().removePreference(pref);
                }
            }
            ImeCHSEngine.nativeImSetFuzzyMode(0);
        }
    }
}
