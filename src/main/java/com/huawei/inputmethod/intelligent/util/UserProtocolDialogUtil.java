/*
 * Starts the consent screen for a settings switch and applies the user's answer.
 * showProtocolDialog launches UserProtocolActivity for a result, with the feature and switch state
 * as extras. agreeProtocol and disagreeProtocol turn the online features on or off in Settings.
 * onProtocolCancelled marks the privacy agreement refused unless it is already agreed.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Intent;
import android.preference.PreferenceFragment;

import com.huawei.inputmethod.intelligent.activity.UserProtocolActivity;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

/**
 * The protocol dialog that a setting opens before a switch that needs the user's consent: it
 * starts UserProtocolActivity (agreement, then the permissions of the feature) for a result, and
 * stores the user's answer through ProtocolPref.
 */
public class UserProtocolDialogUtil {
    private static final String TAG = "UserProtocolDialogUtil";

    /**
     * Opens the dialog for a feature; the result (RESULT_OK when agreed and granted) goes to the
     * fragment's onActivityResult with the request code
     *
     * @param fragment the settings screen
     * @param type the feature (permission type)
     * @param requestCode request code
     * @param isChecked the new value of the switch; false ends at once with RESULT_CANCELED
     */
    public static void showProtocolDialog(PreferenceFragment fragment, String type, int requestCode,
            boolean isChecked) {
        // Delegates with the improvement box shown.
        showProtocolDialog(fragment, type, requestCode, isChecked, true);
    }

    /**
     * As above; showImprovement tells whether the dialog offers the improvement plan box
     */
    public static void showProtocolDialog(PreferenceFragment fragment, String type, int requestCode,
            boolean isChecked, boolean showImprovement) {
        // A null or detached fragment has no activity to start from, so the call only logs and no
        // result ever reaches onActivityResult.
        if (fragment == null || fragment.getActivity() == null) {
            Logger.logError(TAG, "showProtocolDialog fragment is not attached.");
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), UserProtocolActivity.class);
        intent.putExtra("dialog_type", 1);
        intent.putExtra("type", type);
        intent.putExtra("is_checked", isChecked);
        intent.putExtra("is_show_improvement", showImprovement);
        // Started from the fragment rather than its activity, so the result comes back to this
        // fragment's onActivityResult with requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The user agrees to the privacy agreement
     */
    public static void agreeProtocol() {
        Settings.getInstance().setOnlineFeaturesEnabled(true);
    }

    /**
     * The user withdraws the privacy agreement
     */
    public static void disagreeProtocol() {
        Settings.getInstance().setOnlineFeaturesEnabled(false);
    }

    /**
     * The user left the dialog without agreeing: an agreement in force stays, else the refusal is
     * recorded
     */
    public static void onProtocolCancelled() {
        // Checks first so that cancelling never overwrites an agreement already given.
        if (!ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
            ProtocolPref.getInstance().setPrivacyProtocolInfo(false);
        }
    }
}
