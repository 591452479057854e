/*
 * Settings screen that lets the user turn keyboard layouts on and off and records which layout the
 * keyboard opens with. onCreate loads the preference XML and pairs each layout switch with its
 * locale, title resource and layout id. It then loads the saved checked states, or defaults if the
 * user never changed them. Each layout switch change goes through onPreferenceChange, which
 * adjusts enabled flags so one non-English layout stays on and marks the setting as user-changed.
 * The online voice switch can instead open a consent dialog whose result arrives in
 * onActivityResult. On stop, the stored layout is kept if its switch is still checked; otherwise
 * the first checked layout in a language-dependent priority order is stored.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.preference.EditPyDisplayPosSwitchPreference;
import com.huawei.inputmethod.intelligent.ui.preference.ImeSwitchPreference;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 键盘设置界面
 */
public class KeyboardSettingFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "KeyboardSettingFragment";

    /**
     * Layout ids read from and written to KeyboardStatePref; each item's keyboardId is compared
     * with the stored layout and written back in onStop or updateSelectionLimit.
     */
    private static final int KEYBOARD_QWERTY_CN_PINYIN = 285282560;
    private static final int KEYBOARD_NINE_KEY_CN_PINYIN = 301993984;
    private static final int KEYBOARD_QWERTY_CN_HAND_WRITE = 335548416;
    private static final int KEYBOARD_QWERTY_CN_STROKE = 318771200;
    private static final int KEYBOARD_QWERTY_EN = 553718016;
    private static final int KEYBOARD_QWERTY_CN_TIBETAN = 1157697792;

    /**
     * Permission name given to PermissionUtils and the consent dialog; request code 100 is matched
     * again in onActivityResult.
     */
    private static final String PERMISSION_VOICE_INPUT = "voice_input";
    private static final int PERMISSIONS_REQUEST_CODE_VOICE = 100;

    /**
     * Every layout switch, English included, in the order initPreferences adds them; used for
     * titles, listeners, reloads and the saved-layout check.
     */
    private List<KeyboardSettingItem> keyboardItems;

    private ImeSwitchPreference pinyinQwertyPref;
    private ImeSwitchPreference pinyinNineKeyPref;
    private ImeSwitchPreference handWritePref;
    private ImeSwitchPreference chineseStrokePref;
    private ImeSwitchPreference englishQwertyPref;
    private ImeSwitchPreference tibetanPref;
    private EditPyDisplayPosSwitchPreference editPyDisplayPosPref;
    private ImeSwitchPreference soundOnPref;
    private ImeSwitchPreference onlineVoicePref;
    /**
     * Kept as its own field so initCheckedStates can remove it from enabledItems.
     */
    private KeyboardSettingItem englishItem;

    /**
     * Layout stored when the screen was created; onStop keeps it only if its switch is still
     * checked.
     */
    private int currentKeyboardId;
    /**
     * Copy of keyboardItems without English; only these switches count toward the one-checked
     * rule.
     */
    private List<KeyboardSettingItem> enabledItems;

    // 按条目的语言更新首选项标题
    private void updateItemTitle(KeyboardSettingItem item) {
        // Language code of the current locale, such as "zh"; an item whose locale has the same
        // language has its summary cleared, so under Chinese the pinyin, handwriting and stroke
        // switches show only a title.
        String lang = CommonUtils.getCurrentLocale().getLanguage();
        if (item == null || item.preference == null || item.locale == null) {
            return;
        }
        boolean isSelected = TextUtils.equals(item.locale.getLanguage(), lang);
        // Title is looked up with the item's own locale instead of the current one.
        String title = TextUtil.getLocaleString(getActivity(), item.locale, item.titleResId);
        if (isSelected) {
            // 条目语言与当前语言相同时，不显示副标题。
            item.preference.setSummary(null);
        }
        item.preference.setTitle(title);
    }

    /**
     * Looks up each switch by its XML key and builds keyboardItems; a key missing from the XML
     * leaves its field null, and each cast assumes the XML declares that key with the matching
     * preference class.
     */
    private void initPreferences() {
        this.pinyinQwertyPref = (ImeSwitchPreference) findPreference("pinyin_qwerty_all");
        this.pinyinNineKeyPref = (ImeSwitchPreference) findPreference("pinyin_nine_key");
        this.handWritePref = (ImeSwitchPreference) findPreference("hand_write");
        this.chineseStrokePref = (ImeSwitchPreference) findPreference("chinese_stroke");
        this.englishQwertyPref = (ImeSwitchPreference) findPreference("english_qwerty_all");
        this.tibetanPref = (ImeSwitchPreference) findPreference("tibetan");
        this.editPyDisplayPosPref = (EditPyDisplayPosSwitchPreference) findPreference("edit_py_display_pos");
        this.soundOnPref = (ImeSwitchPreference) findPreference("sound_on");
        this.onlineVoicePref =
                (ImeSwitchPreference) findPreference("online_voice_input");
        // Insertion order fixes the iteration order used by saveCheckedCurrentItem, titles,
        // reloads and listener binding.
        keyboardItems = new ArrayList<>(10);
        keyboardItems.add(new KeyboardSettingItem(pinyinQwertyPref, Locale.CHINESE, R.string.chinese_qwerty, true,
                KEYBOARD_QWERTY_CN_PINYIN));
        keyboardItems.add(new KeyboardSettingItem(pinyinNineKeyPref, Locale.CHINESE, R.string.chinese_9key, true,
                KEYBOARD_NINE_KEY_CN_PINYIN));
        keyboardItems.add(new KeyboardSettingItem(handWritePref, Locale.CHINESE, R.string.chinese_hand_writing, true,
                KEYBOARD_QWERTY_CN_HAND_WRITE));
        keyboardItems.add(new KeyboardSettingItem(chineseStrokePref, Locale.CHINESE, R.string.chinese_stroke, false,
                KEYBOARD_QWERTY_CN_STROKE));
        this.englishItem = new KeyboardSettingItem(englishQwertyPref, Locale.ENGLISH, R.string.english_qwerty_all,
                true, KEYBOARD_QWERTY_EN);
        keyboardItems.add(englishItem);
        // Tibetan locale is built from the bare language code "bo" with no country, the same code
        // applyDefaultCheckedStates checks.
        keyboardItems.add(new KeyboardSettingItem(tibetanPref, new Locale("bo", ""), R.string.tibetan_qwerty_all, true,
                KEYBOARD_QWERTY_CN_TIBETAN));
    }

    private void initCheckedStates() {
        // Works on a copy so keyboardItems keeps English; remove relies on
        // KeyboardSettingItem.equals, which compares preference keys.
        this.enabledItems = new ArrayList<>(keyboardItems);
        enabledItems.remove(englishItem);
        // Once the user has changed any layout switch, stored values are shown; before that, the
        // defaults below apply.
        if (Settings.getInstance().isChangeInitSetting()) {
            List<KeyboardSettingItem> checkedItems = new ArrayList<>(10);
            String key;
            for (KeyboardSettingItem item : enabledItems) {
                key = item.preference.getKey();
                // A key with no stored value reads as unchecked.
                boolean checked = Settings.getInstance().getDao().getBoolean(key, false);
                item.preference.setChecked(checked);
                if (checked) {
                    checkedItems.add(item);
                }
            }
            // 如果只有一个选中，就设置为不可用
            if (checkedItems.size() == 1) {
                // The lone checked switch can't be tapped, so the last non-English layout can't be
                // turned off from this screen.
                checkedItems.get(0).preference.setEnabled(false);
            }
        } else {
            applyDefaultCheckedStates();
        }
    }

    private void applyDefaultCheckedStates() {
        // A Tibetan system language checks only the Tibetan layout; any other language checks the
        // Chinese qwerty, nine-key and handwriting switches. Stroke is off and English is on in
        // both cases.
        boolean isTibetan = CommonUtils.isCurrentLanguage("bo");
        if (pinyinQwertyPref != null) {
            pinyinQwertyPref.setChecked(!isTibetan);
        }
        if (pinyinNineKeyPref != null) {
            pinyinNineKeyPref.setChecked(!isTibetan);
        }
        if (handWritePref != null) {
            handWritePref.setChecked(!isTibetan);
        }
        if (tibetanPref != null) {
            tibetanPref.setChecked(isTibetan);
        }
        if (chineseStrokePref != null) {
            chineseStrokePref.setChecked(false);
        }
        if (englishQwertyPref != null) {
            englishQwertyPref.setChecked(true);
        }
    }

    private void initItemTitles() {
        // English is forced on here whatever its stored value, before any titles are set.
        if (this.englishQwertyPref != null) {
            englishQwertyPref.setChecked(true);
        }
        if (Tools.isEmptyList(keyboardItems)) {
            return;
        }
        for (KeyboardSettingItem item : keyboardItems) {
            updateItemTitle(item);
        }
    }

    /**
     * Calls reloadChecked on every layout switch each time the fragment starts; logs and stops if
     * the item list was never built.
     */
    private void refreshPreferenceStatus() {
        if (Tools.isEmptyList(keyboardItems)) {
            Logger.warn(TAG, "refreshPreferenceStatus mKeyboardSettingItems is empty");
            return;
        }
        for (KeyboardSettingItem item : keyboardItems) {
            item.preference.reloadChecked();
        }
    }

    /**
     * Returns true only when the layout stored at creation still has a checked switch, writing
     * that id back; for example if currentKeyboardId is the nine-key id and that switch is on, it
     * is stored and onStop stops there.
     */
    private boolean saveCheckedCurrentItem() {
        if (Tools.isEmptyList(keyboardItems)) {
            return false;
        }
        for (KeyboardSettingItem item : keyboardItems) {
            boolean match = (this.currentKeyboardId == item.keyboardId && item.preference.isChecked());
            if (match) {
                KeyboardStatePref.getInstance().setKeyboardLayout(item.keyboardId);
                return true;
            }
        }
        return false;
    }

    /**
     * Change and click listeners go on every layout switch, but only a change listener on the
     * voice switch; sound and pinyin display switches get none here.
     */
    private void bindListeners() {
        if (!Tools.isEmptyList(keyboardItems)) {
            for (KeyboardSettingItem item : keyboardItems) {
                item.preference.setOnPreferenceChangeListener(this);
                item.preference.setOnPreferenceClickListener(this);
            }
        }
        if (onlineVoicePref != null) {
            onlineVoicePref.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Loads each special switch's state, passing true for the pinyin display position switch and
     * false for sound and online voice.
     */
    private void initSpecialPreferences() {
        if (editPyDisplayPosPref != null) {
            editPyDisplayPosPref.loadChecked(true);
        }
        if (soundOnPref != null) {
            soundOnPref.loadChecked(false);
        }
        if (onlineVoicePref != null) {
            onlineVoicePref.loadChecked(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only RESULT_OK for the voice request code turns the voice switch on; any other result
        // code turns it off.
        boolean grantedResult = (resultCode == Activity.RESULT_OK);
        if (requestCode == PERMISSIONS_REQUEST_CODE_VOICE) {
            this.onlineVoicePref.setChecked(grantedResult);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.keyboard_setting);
        // initPreferences finds switches by key, so the XML must be added first, and the later
        // steps all need the fields and keyboardItems it fills.
        addPreferencesFromResource(R.xml.preferences_keyboard_setting);
        initPreferences();
        initSpecialPreferences();
        bindListeners();
        initItemTitles();
        initCheckedStates();
        // Snapshot of the active layout taken after the switches are set up; onStop compares
        // against it.
        currentKeyboardId = KeyboardStatePref.getInstance().getKeyboardLayout();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger.info(TAG, "onPreferenceChange");
        // Anything other than a keyed ImeSwitchPreference is accepted unchanged.
        if (preference == null || !(preference instanceof ImeSwitchPreference) || preference.getKey() == null) {
            return true;
        }
        switch (preference.getKey()) {
            case "pinyin_qwerty_all":
            case "pinyin_nine_key":
            case "hand_write":
            case "chinese_stroke":
            case "english_qwerty_all":
            case "tibetan":
                // Any layout switch change marks the initial setting as changed, so later openings
                // read stored values in initCheckedStates.
                updateSelectionLimit(preference);
                Settings.getInstance().setChangeInitSetting(true);
                break;
            case "online_voice_input":
                // Turning voice on while permission is still needed opens the protocol dialog and
                // returns false, rejecting the change until onActivityResult sets the switch from
                // the dialog result.
                if ((Boolean) newValue && PermissionUtils.shouldRequestPermission(PERMISSION_VOICE_INPUT)) {
                    UserProtocolDialogUtil.showProtocolDialog(this, PERMISSION_VOICE_INPUT,
                            PERMISSIONS_REQUEST_CODE_VOICE, true);
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Voice switch is forced off on every start while the permission still has to be
        // requested.
        if (PermissionUtils.shouldRequestPermission(PERMISSION_VOICE_INPUT)) {
            onlineVoicePref.setChecked(false);
        }
        // Reloads layout switch states on every start, not only on first creation.
        refreshPreferenceStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 如果保存成功，返回
        if (saveCheckedCurrentItem()) {
            return;
        }
        // Fallback order: under "zh" Chinese layouts come first and English fifth, otherwise
        // English comes first. For example, with "zh", pinyin qwerty off and nine-key on, the
        // nine-key id is stored.
        int[] orderList;
        // 系统语言为中文时优先选择中文键盘
        if ("zh".equals(CommonUtils.getCurrentLocale().getLanguage())) {
            orderList = new int[]{KEYBOARD_QWERTY_CN_PINYIN, KEYBOARD_NINE_KEY_CN_PINYIN,
                    KEYBOARD_QWERTY_CN_HAND_WRITE, KEYBOARD_QWERTY_CN_STROKE, KEYBOARD_QWERTY_EN,
                    KEYBOARD_QWERTY_CN_TIBETAN};
        } else {
            orderList = new int[]{KEYBOARD_QWERTY_EN, KEYBOARD_QWERTY_CN_PINYIN, KEYBOARD_NINE_KEY_CN_PINYIN,
                    KEYBOARD_QWERTY_CN_HAND_WRITE, KEYBOARD_QWERTY_CN_STROKE, KEYBOARD_QWERTY_CN_TIBETAN};
        }
        if (Tools.isEmptyList(keyboardItems)) {
            return;
        }
        // Outer loop over priority and inner loop over items, so priority order rather than list
        // order decides; if no switch is checked the stored layout is left unchanged.
        for (int keyboardId : orderList) {
            boolean match;
            for (KeyboardSettingItem item : keyboardItems) {
                match = (keyboardId == item.keyboardId && item.preference.isChecked());
                if (match) {
                    KeyboardStatePref.getInstance().setKeyboardLayout(item.keyboardId);
                    return;
                }
            }
        }
    }

    private void updateSelectionLimit(Preference preference) {
        // English is not part of enabledItems, so the selection rule does not apply to it.
        if (preference == englishQwertyPref) {
            return;
        }
        // Counts checked switches in enabledItems; with two checked and the changed switch reading
        // checked, the other one is disabled, and with one checked and the changed switch reading
        // unchecked, the remaining one is re-enabled.
        List<KeyboardSettingItem> checkedItems = new ArrayList<>(10);
        if (!Tools.isEmptyList(enabledItems)) {
            for (KeyboardSettingItem item : enabledItems) {
                if (item.preference.isChecked()) {
                    checkedItems.add(item);
                }
            }
        }
        // 如果选择了两个，则其中一个设为不可用
        if (checkedItems.size() == 2 && ((ImeSwitchPreference) preference).isChecked()) {
            for (KeyboardSettingItem item : checkedItems) {
                if (!item.preference.getKey().equals(preference.getKey())) {
                    item.preference.setEnabled(false);
                    // The other checked switch's layout becomes the stored layout.
                    KeyboardStatePref.getInstance().setKeyboardLayout(item.keyboardId);
                    break;
                }
            }
        } else if (checkedItems.size() == 1 && !((ImeSwitchPreference) preference).isChecked()) {
            // 如果取消了一个，另一个开启
            checkedItems.get(0).preference.setEnabled(true);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the click to the default preference handling.
        return false;
    }

    /**
     * Ties one layout switch to its display locale, title resource and layout id.
     */
    private static class KeyboardSettingItem {
        private ImeSwitchPreference preference;
        private Locale locale;
        @StringRes
        private int titleResId;
        private boolean defaultChecked;
        private int keyboardId;

        KeyboardSettingItem(ImeSwitchPreference preference, Locale locale, int titleResId, boolean defaultChecked,
                            int keyboardId) {
            this.preference = preference;
            this.locale = locale;
            this.titleResId = titleResId;
            this.defaultChecked = defaultChecked;
            this.keyboardId = keyboardId;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses only the preference key, which enabledItems.remove depends on; an item
            // whose preference is null equals nothing.
            if (preference == null || !(obj instanceof KeyboardSettingItem)) {
                return false;
            }
            return this.preference.getKey().equals(((KeyboardSettingItem) obj).preference.getKey());
        }

        @Override
        public int hashCode() {
            return Objects.hash(preference, locale, titleResId, defaultChecked, keyboardId);
        }
    }
}
