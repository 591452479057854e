/*
 * Runs the dictionary settings screen, with a contacts-dictionary switch, an auto-update switch
 * and a restore-default button. After the activity is created the switches are looked up, set from
 * Settings and bound to this fragment as listener. Turning on a switch whose consent is still
 * pending opens the protocol dialog with request code 100 or 101 and rejects the change, so
 * onActivityResult later sets the switch from the dialog result. Contacts switch changes reach
 * ContactsTaskMgr only through a 3-second delayed runnable on the shared handler. Confirming
 * restore clears prefs, dictionary files and the database, then ends the process.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.background.ContactsTaskMgr;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.prefs.PrefsManager;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.preference.ImeSwitchPreference;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;

import java.io.File;

public class DictSettingFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, View.OnClickListener {

    private static final String DICT_SETTING_FRAGMENT = "DictSettingFragment";
    /**
     * Files deleted on restore, each resolved against the app files directory.
     */
    private static final String[] DICT_FILE_NAMES = new String[] {
            "contacts_dict.dat",
            "user_dict_huaweiime.dat",
            "chinese_predict_trie.bin"
    };

    private ImeSwitchPreference allowVisitContactsDictPref;
    private ImeSwitchPreference autoUpdateDictPref;
    private View restoreDefaultView = null;
    private AlertDialog restoreDialog;
    /**
     * Carries the delayed contacts sync; the same runnable instance is removed and reposted on
     * each change.
     */
    private Handler handler = new Handler();

    private void findPreferences() {
        allowVisitContactsDictPref = (ImeSwitchPreference) findPreference("allow_visit_contacts_dict");
        autoUpdateDictPref = (ImeSwitchPreference) findPreference("auto_update_dict");
    }

    /**
     * Reads the switch state when it runs rather than when it is posted, so it acts on whatever
     * value the switch holds 3 seconds after the last change.
     */
    private Runnable contactsDictRunnable = new Runnable() {
        @Override
        public void run() {
            if (allowVisitContactsDictPref == null) {
                Logger.warn(DICT_SETTING_FRAGMENT, "mContactsDictRunnable mAllowVisitContactsDictPref is null.");
                return;
            }
            boolean checked = allowVisitContactsDictPref.isChecked();
            Logger.debug(DICT_SETTING_FRAGMENT, "switch contacts_dict_readable: " + checked);
            if (checked) {
                ContactsTaskMgr.getInstance().loadContactsAsync();
            } else {
                ContactsTaskMgr.getInstance().unloadContactsAsync();
            }
        }
    };

    private void scheduleContactsDictSync() {
        if (handler != null) {
            // Removing the pending run first collapses rapid toggles into one sync: toggles at 0 s
            // and 1 s give a single run at 4 s with the final state.
            handler.removeCallbacks(contactsDictRunnable);
            handler.postDelayed(contactsDictRunnable, 3000);
        }
    }

    private void clearKeepScreenOn() {
        Activity activity = getActivity();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Order matters: misc prefs, then the dictionary files, then the database are cleared before
     * the process is killed as the last step.
     */
    private void resetDictionaries() {
        PrefsManager.clearMiscPrefs();
        String filesDir = ChocolateApp.getInstance().getFilesDir() + File.separator;
        for (String fileName : DICT_FILE_NAMES) {
            FileUtil.deleteFile(new File(filesDir + fileName), true);
        }
        ImeDaoImpl.getInstance().clearOnRestoreToDefault();
        Process.killProcess(Process.myPid());
    }

    private void bindPreferenceListeners() {
        if (allowVisitContactsDictPref != null) {
            allowVisitContactsDictPref.setOnPreferenceChangeListener(this);
        }
        if (autoUpdateDictPref != null) {
            autoUpdateDictPref.setOnPreferenceChangeListener(this);
        }
        if (restoreDefaultView != null) {
            restoreDefaultView.setOnClickListener(this);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it only dismisses the dialog.
     */
    private static class NegativeListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void showRestoreDefaultDialog() {
        View dialogView = View.inflate(getContext(), R.layout.dialog_content, null);
        TextView tv = (TextView) dialogView.findViewById(R.id.message);
        tv.setText(getString(R.string.restore_default_dict_summary));
        int sizeId = 33620200;
        float fontSize = CommonUtils.getPixelOffsetOrDefault(getContext(), sizeId, R.dimen.dialog_content_text_size);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetDictionaries();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new NegativeListener());
        // Kept in a field so onDestroy can dismiss the dialog if it is still showing.
        restoreDialog = builder.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPreferenceStates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(DICT_SETTING_FRAGMENT, "onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        if (allowVisitContactsDictPref != null) {

            // Only request code 100 (contacts) updates this switch: RESULT_OK checks it, any other
            // result unchecks it, and either way a sync is scheduled to load or unload contacts.
            if (requestCode == 100) {
                allowVisitContactsDictPref.setChecked(resultCode == Activity.RESULT_OK);
                scheduleContactsDictSync();
            }
        }
        // Runs for every request code, so after the auto-update dialog (code 101) the switch
        // reflects whatever Settings now holds.
        setAutoUpdateChecked(Settings.getInstance().isAutoUpdateDict());
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.restore_default_dict) {
            showRestoreDefaultDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.user_dict_sync_setting);
        addPreferencesFromResource(R.xml.preferences_dict);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass view is discarded; this fragment shows its own layout, which
        // adjustListView then searches for the list.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = View.inflate(getContext(), R.layout.settings_user_dict_layout, null);
        restoreDefaultView = view.findViewById(R.id.restore_default_dict);
        int width = ChocolateApp.getInstance().getScreenWidth();
        // Keeps the restore button at least half the screen wide, e.g. 540 px on a 1080 px screen.
        restoreDefaultView.setMinimumWidth(width / 2);
        adjustListView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearKeepScreenOn();
        if (restoreDialog != null && restoreDialog.isShowing()) {
            restoreDialog.dismiss();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        boolean preventEvent = false;
        // A missing preference or value rejects the change, leaving the switch as it was.
        if (preference == null || objValue == null) {
            return false;
        }

        String key = preference.getKey();
        switch(key) {
            case "allow_visit_contacts_dict":
                boolean newSwitchValue = (boolean) objValue;
                // Both on and off changes go to the protocol dialog while consent is pending,
                // passing the requested value along.
                if (PermissionUtils.shouldRequestPermission("contacts_dict")) {
                    UserProtocolDialogUtil.showProtocolDialog(this, "contacts_dict", 100, newSwitchValue);
                    preventEvent = true;
                } else {
                    // The runnable fires after this method returns true and the new value is
                    // stored, so the delayed read sees the new state.
                    scheduleContactsDictSync();
                }
                break;
            case "auto_update_dict":
                // Only switching auto-update on needs consent; switching it off is always
                // accepted.
                if ((boolean)objValue) {
                    if (PermissionUtils.shouldRequestPermission("auto_update_dict")) {
                        UserProtocolDialogUtil.showProtocolDialog(this, "auto_update_dict", 101, true);
                        preventEvent = true;
                    }
                }
                break;
            default:
                break;
        }
        // Returning false vetoes the change, so the switch keeps its old value until
        // onActivityResult sets it.
        return !preventEvent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces switches off while their consent is still pending, whatever Settings last stored.
        if (autoUpdateDictPref != null && PermissionUtils.shouldRequestPermission("auto_update_dict")) {
            autoUpdateDictPref.setChecked(false);
        }
        if (allowVisitContactsDictPref != null && PermissionUtils.shouldRequestPermission("contacts_dict")) {
            allowVisitContactsDictPref.setChecked(false);
        }
    }

    private void setAutoUpdateChecked(boolean enabled) {
        if (autoUpdateDictPref != null) {
            autoUpdateDictPref.setChecked(enabled);
        }
    }

    /**
     * Must run before bindPreferenceListeners so the listeners attach to the looked-up switches
     * and the initial setChecked calls do not go through onPreferenceChange.
     */
    private void initPreferenceStates() {
        findPreferences();
        if (allowVisitContactsDictPref != null) {
            allowVisitContactsDictPref.setChecked(Settings.getInstance().isAllowVisitContactsDict());
        }
        if (autoUpdateDictPref != null) {
            autoUpdateDictPref.setChecked(Settings.getInstance().isAutoUpdateDict());
        }
        bindPreferenceListeners();
    }

}
