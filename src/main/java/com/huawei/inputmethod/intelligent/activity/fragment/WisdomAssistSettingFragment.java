/*
 * Drives a settings screen with switches for verification-code auto-fill and smart candidates,
 * plus a smart-reply entry that downloads a model resource through ConfigManager. Turning a switch
 * on may first need a protocol dialog, and its answer comes back in onActivityResult, which then
 * sets the switch. Download callbacks (onProgress, onBytesProgress, onSuccess, onFailure) only
 * post messages to SmartReplyHandler, so preference updates run on the handler's thread rather
 * than the caller's. The fragment registers itself as progress listener when it starts a download
 * or finds one running, and clears that on success, failure and destroy. The modelDownloaded flag,
 * read in onResume and set on finish, makes the download bar ignore taps once the model exists.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.candidate.smartreply.SmartReplyModel;
import com.huawei.inputmethod.intelligent.model.out.unionresource.ConfigManager;
import com.huawei.inputmethod.intelligent.model.out.unionresource.OnProgressUpdateListener;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.preference.ImeSwitchPreference;
import com.huawei.inputmethod.intelligent.ui.preference.SmartReplyPreference;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NetWorkUtil;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;

import java.lang.ref.WeakReference;

public class WisdomAssistSettingFragment extends BasePreferenceFragment implements View.OnClickListener,
        OnProgressUpdateListener, Preference.OnPreferenceChangeListener {
    private static final String TAG = "WisdomAssistSettingFragment";
    private static final String SMART_REPLY_RES_NAME = "input_method_smart_reply";
    private static final String KEY_VERIFICATION_CODE_AUTOMATIC_FILLING = "verification_code_automatic_filling";
    private static final String KEY_INTELLIGENT_STATEMENT_INPUT = "intelligent_statement_input";
    private static final String KEY_SMART_REPLY = "smart_reply_pref";
    private static final String VERIFICATION_CODE_AUTOMATIC_FILLING = "verify_code";
    private static final String INTELLIGENT_STATEMENT_INPUT = "smart_candidate";
    /**
     * Request codes passed to the protocol dialog, so onActivityResult can tell which switch the
     * result belongs to.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    private static final int REQUEST_CODE_ONE_TRACK_PERMISSION = 101;
    /**
     * Same value as Activity.RESULT_OK; any other result code counts as refused.
     */
    private static final int RESULT_PASS = -1;
    /**
     * queryDownloadState returns this when no download of the resource is in progress; any other
     * value is taken as the current progress.
     */
    private static final int NOT_FOUND = -1;
    private static final int MSG_DOWNLOAD_RES_UPDATE = 110;
    private static final int MSG_DOWNLOAD_RES_FINISH = 111;
    private static final int MSG_DOWNLOAD_RES_FAILURE = 112;
    private static final int MSG_DOWNLOAD_RES_LENGTH_SUCCESS = 113;

    private ImeSwitchPreference verificationCodePreference;
    private ImeSwitchPreference statementInputPreference;
    private SmartReplyPreference smartReplyPreference;
    /**
     * Created with the fragment, so it binds to the Looper of the thread that constructs the
     * fragment, and all posted download updates are handled there.
     */
    private final SmartReplyHandler handler = new SmartReplyHandler(this);
    private boolean modelDownloaded = false;
    /**
     * Non-null only while the mobile-data reminder exists; its dismiss listener resets it and
     * onPause cancels it.
     */
    private AlertDialog remindDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.wisdom_assist_setting);
        addPreferencesFromResource(R.xml.preference_wisdom_assist);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findPreferences must come first because refreshPreferenceStates and
        // bindPreferenceListeners read the fields it sets.
        findPreferences();
        refreshPreferenceStates();
        bindPreferenceListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value other than NOT_FOUND means a download is still running, for example one started
        // before the screen was left. Re-registering sends its callbacks to this instance, and the
        // entry stays disabled until the success or failure message arrives.
        int queryResult = ConfigManager.getInstance().queryDownloadState(SMART_REPLY_RES_NAME);
        if (queryResult != NOT_FOUND && smartReplyPreference != null) {
            // download is running, set status
            ConfigManager.getInstance().registerProgressListener(SMART_REPLY_RES_NAME, this);
            applyDownloadStatus(queryResult);
            smartReplyPreference.setEnabled(false);
        } else {
            // No download is running, check downloaded status
            modelDownloaded = Settings.getInstance().isSmartReplyDownloaded();
            if (modelDownloaded) {
                disableSmartReply();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.download_bar) {
            // Once the model is present the tap is ignored, so a second download is never started
            // from here.
            if (modelDownloaded) {
                Logger.logInfo(TAG, "smart model has downloaded.");
                return;
            }
            if (NetWorkUtil.isNetworkAvailable()) {
                startModelDownload();
            } else {
                // network unavailable
                Logger.logInfo(TAG, "smart model download error, network is unavailable.");
                Toast.makeText(getContext(), R.string.voice_network_error_text, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Passing null as listener clears it, so ConfigManager stops calling back into this fragment
     * after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // remove progress listener
        ConfigManager.getInstance().registerProgressListener(SMART_REPLY_RES_NAME, null);
    }

    @Override
    public void onSuccess() {
        handler.sendEmptyMessage(MSG_DOWNLOAD_RES_FINISH);
        // remove progress listener
        ConfigManager.getInstance().registerProgressListener(SMART_REPLY_RES_NAME, null);
    }

    /**
     * Also called directly from onPause. The posted failure message resets the entry and
     * re-enables it for another try.
     */
    @Override
    public void onFailure() {
        handler.sendEmptyMessage(MSG_DOWNLOAD_RES_FAILURE);
        // remove progress listener
        ConfigManager.getInstance().registerProgressListener(SMART_REPLY_RES_NAME, null);
        // refresh remote conf data
        ConfigManager.getInstance().refreshRes(SMART_REPLY_RES_NAME);
    }

    @Override
    public void onProgress(int progress) {
        Logger.logDebug(TAG, "onProgressUpdate progress: " + progress);
        // The percentage rides in arg1 and reaches setDownloadProgress through the handler.
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_RES_UPDATE);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onBytesProgress(long bytes) {
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_RES_LENGTH_SUCCESS);
        // Gives the size in millions of bytes rounded up to one decimal, for example 2,345,678
        // bytes becomes 23.45678, ceil gives 24, and dividing by 10 gives 2.4. The result goes
        // into obj as a boxed Float.
        float mbs = bytes * 1.0f / 1000 / 100;
        msg.obj = ((float) Math.ceil(mbs)) / 10;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null key or value is let through: returning true lets the change stand.
        if (preference == null || newValue == null) {
            Logger.logInfo(TAG, "onPreferenceChange preference or newValue is null.");
            return true;
        }
        // Returning false keeps the switch as it was; when a dialog is shown, onActivityResult
        // sets the final state from its answer.
        boolean isGranted = true;
        switch (preference.getKey()) {
            case KEY_VERIFICATION_CODE_AUTOMATIC_FILLING:
                // Only turning verification on needs consent; turning it off always passes
                // straight through.
                if ((boolean) newValue) {
                    if (PermissionUtils.shouldRequestPermission(VERIFICATION_CODE_AUTOMATIC_FILLING)) {
                        isGranted = false;
                        UserProtocolDialogUtil.showProtocolDialog(this, VERIFICATION_CODE_AUTOMATIC_FILLING,
                                REQUEST_CODE_PERMISSION, true);
                    }
                }
                break;
            case KEY_INTELLIGENT_STATEMENT_INPUT:
                boolean isChecked = (boolean) newValue;
                // Unlike the verification switch, both directions go through the dialog when
                // permission is needed, with the wanted state passed along; otherwise the change
                // is applied at once.
                if (PermissionUtils.shouldRequestPermission(INTELLIGENT_STATEMENT_INPUT)) {
                    isGranted = false;
                    UserProtocolDialogUtil.showProtocolDialog(this, INTELLIGENT_STATEMENT_INPUT,
                            REQUEST_CODE_ONE_TRACK_PERMISSION, isChecked);
                } else {
                    handleStatementSwitch(isChecked);
                }
                break;
            default:
                break;
        }
        return isGranted;
    }

    /**
     * Runs each time the screen starts, so if permission is needed again both switches show off
     * and the smart-reply entry is taken off the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Verification code preference
        if (verificationCodePreference != null && PermissionUtils.shouldRequestPermission(VERIFICATION_CODE_AUTOMATIC_FILLING)) {
            verificationCodePreference.setChecked(false);
        }
        // Smart candidate preference
        if (statementInputPreference != null && PermissionUtils.shouldRequestPermission(INTELLIGENT_STATEMENT_INPUT)) {
            statementInputPreference.setChecked(false);
            getPreferenceScreen().removePreference(smartReplyPreference);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfo(TAG, "onPause.");
        // Leaving while the mobile-data reminder is open cancels it, which runs
        // RemindDialogOnCancelListener, then onFailure is called directly so the entry is reset
        // and the listener cleared as if the download had failed.
        if (remindDialog != null && remindDialog.isShowing()) {
            Logger.logInfo(TAG, "onPause remind dialog is showing , cancel.");
            remindDialog.cancel();
            remindDialog = null;
            onFailure();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(TAG, "onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        boolean isPassed = resultCode == RESULT_PASS;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                setVerificationCodeChecked(isPassed);
                break;
            // Both the checked state and the side effects follow the dialog's answer, so a refusal
            // turns the switch off and runs the off path in handleStatementSwitch.
            case REQUEST_CODE_ONE_TRACK_PERMISSION:
                if (statementInputPreference != null) {
                    statementInputPreference.setChecked(isPassed);
                }
                handleStatementSwitch(isPassed);
                break;
            default:
                break;
        }
    }

    private void refreshPreferenceStates() {
        if (verificationCodePreference != null) {
            verificationCodePreference.loadChecked(false);
        }
        if (statementInputPreference != null) {
            statementInputPreference.loadChecked(false);
        }
        // The smart-reply entry is shown only while the stored smart-candidate setting is on.
        setSmartReplyVisible(Settings.getInstance().isIntelligentStatementInput() ? View.VISIBLE : View.GONE);
    }

    /**
     * Find the preferences by fragment PreferenceManager.
     */
    private void findPreferences() {
        verificationCodePreference = (ImeSwitchPreference) findPreference(KEY_VERIFICATION_CODE_AUTOMATIC_FILLING);
        statementInputPreference = (ImeSwitchPreference) findPreference(KEY_INTELLIGENT_STATEMENT_INPUT);
        smartReplyPreference = (SmartReplyPreference) findPreference(KEY_SMART_REPLY);
    }

    /**
     * Bind preference listener.
     */
    private void bindPreferenceListeners() {
        // Bind listener
        if (verificationCodePreference != null) {
            verificationCodePreference.setOnPreferenceChangeListener(this);
        }

        if (statementInputPreference != null) {
            statementInputPreference.setOnPreferenceChangeListener(this);
        }
        if (smartReplyPreference != null) {
            smartReplyPreference.setDownloadClickListener(this);
        }
    }

    /**
     * Turning on only applies visibility and the stored setting. Turning off with a downloaded
     * model asks whether to keep it; turning off during a running download aborts that download
     * instead.
     */
    private void handleStatementSwitch(boolean isChecked) {
        applySmartCandidateState(isChecked);
        if (!isChecked) {
            if (Settings.getInstance().isSmartReplyDownloaded()) {
                showReserveModelDialog();
            } else if (NOT_FOUND != ConfigManager.getInstance().queryDownloadState(SMART_REPLY_RES_NAME)) {
                ConfigManager.getInstance().abortDownload(SMART_REPLY_RES_NAME);
            }
        }
    }

    private void applySmartCandidateState(boolean isChecked) {
        // Visible the download bar and progress bar
        setSmartReplyVisible(isChecked ? View.VISIBLE : View.GONE);
        Settings.getInstance().setIntelligentStatementInput(isChecked);
        // Not downloaded, reset status
        if (!Settings.getInstance().isSmartReplyDownloaded() && smartReplyPreference != null) {
            // enabled preference
            smartReplyPreference.setEnabled(true);
            resetSmartReplyPreference();
        }
    }

    /**
     * Visible smart reply feature.
     */
    private void setSmartReplyVisible(int visibility) {
        // Any value other than VISIBLE removes the entry, so GONE and INVISIBLE act the same here.
        if (visibility == View.VISIBLE) {
            getPreferenceScreen().addPreference(smartReplyPreference);
        } else {
            getPreferenceScreen().removePreference(smartReplyPreference);
        }
    }

    /**
     * The entry is disabled until the failure message re-enables it. The listener is registered
     * before downloadRes so the earliest callbacks already reach this fragment.
     */
    private void startModelDownload() {
        // disable smart reply preference
        smartReplyPreference.setEnabled(false);

        // register progress listener
        ConfigManager.getInstance().registerProgressListener(SMART_REPLY_RES_NAME, this);

        // begin to download
        ConfigManager.getInstance().downloadRes(SMART_REPLY_RES_NAME, false);
    }

    private void applyDownloadStatus(int status) {
        // Apply download progress
        if (smartReplyPreference != null) {
            smartReplyPreference.setDownloadProgress(status);
        }
    }

    private void setVerificationCodeChecked(boolean checked) {
        if (verificationCodePreference != null) {
            verificationCodePreference.setChecked(checked);
        }
    }

    private void showReserveModelDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the discard button clears the flag and unloads the model; the reserve
                // button leaves both as they are.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    modelDownloaded = false;
                    SmartReplyModel.unloadAsync();
                }
            }
        };
        // This dialog is not kept in a field, so unlike remindDialog onPause does not close it.
        new AlertDialog.Builder(getContext()).setMessage(R.string.tips_reserve_dialogue_model)
                .setNegativeButton(R.string.btn_discard, onClickListener)
                .setPositiveButton(R.string.btn_reserve, onClickListener).show();
    }

    private void resetSmartReplyPreference() {
        if (smartReplyPreference != null) {
            smartReplyPreference.setIdle();
        }
    }

    private void disableSmartReply() {
        if (smartReplyPreference != null) {
            smartReplyPreference.setEnabled(false);
            smartReplyPreference.setPaused();
        }
    }

    /**
     * Handle messages.
     */
    private static class SmartReplyHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the fragment; messages that arrive
         * after it has been collected are dropped.
         */
        private final WeakReference<WisdomAssistSettingFragment> fragmentRef;

        SmartReplyHandler(WisdomAssistSettingFragment outerClass) {
            fragmentRef = new WeakReference<>(outerClass);
        }

        @Override
        public void handleMessage(Message message) {
            WisdomAssistSettingFragment fragment = fragmentRef.get();
            if (message == null || fragment == null) {
                return;
            }
            switch (message.what) {
                case MSG_DOWNLOAD_RES_UPDATE:
                    fragment.applyDownloadStatus(message.arg1);
                    break;
                case MSG_DOWNLOAD_RES_FINISH:
                    // Setting the flag makes later download taps return early in onClick.
                    fragment.modelDownloaded = true;

                    // Just disable preference, do not reset view status
                    fragment.disableSmartReply();
                    break;
                case MSG_DOWNLOAD_RES_FAILURE:
                    // A toast is shown only when the network is down; other failures just reset
                    // and re-enable the entry.
                    if (!NetWorkUtil.isNetworkAvailable()) {
                        Toast.makeText(ChocolateApp.getInstance(), R.string.voice_network_error_text,
                                Toast.LENGTH_LONG).show();
                    }
                    fragment.resetSmartReplyPreference();
                    fragment.smartReplyPreference.setEnabled(true);
                    break;
                case MSG_DOWNLOAD_RES_LENGTH_SUCCESS:
                    // On mobile data the user is asked first, with the rounded size from
                    // onBytesProgress; on other connections ConfigManager gets the call with
                    // false, true straight away.
                    if (NetWorkUtil.isMobileConnected()) {
                        fragment.showDownloadRemindDialog((float) message.obj);
                    } else {
                        ConfigManager.getInstance().setResDownloadEnabled(SMART_REPLY_RES_NAME, false, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The parameter holds the rounded size from onBytesProgress, not a byte count, and is inserted
     * into the message string.
     */
    private void showDownloadRemindDialog(final float bytes) {
        DialogInterface.OnClickListener onClickListener = new RemindDialogOnClickListener();
        DialogInterface.OnCancelListener cancelListener = new RemindDialogOnCancelListener();
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.logInfo(TAG, "onDismiss.");
                // Clearing the field here means onPause will not cancel a dialog that is already
                // closed.
                remindDialog = null;
            }
        };
        remindDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.tips_download_in_mobile_data_traffic, bytes))
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setOnCancelListener(cancelListener)
                .setOnDismissListener(dismissListener).create();
        remindDialog.show();
    }

    /**
     * Listener of cancel.
     */
    private static class RemindDialogOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            Logger.logInfo(TAG, "onCancel.");
            // Cancelling, by back press, touch outside or onPause, makes the same call as the
            // negative button.
            ConfigManager.getInstance().setResDownloadEnabled(SMART_REPLY_RES_NAME, true, true);
        }
    }

    /**
     * Listener of click.
     */
    private static class RemindDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger.logDebug(TAG, "onClick : " + which);
            // Any button other than positive gives the same true, true call as cancelling; only
            // positive passes false, false.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                ConfigManager.getInstance().setResDownloadEnabled(SMART_REPLY_RES_NAME, true, true);
            } else {
                ConfigManager.getInstance().setResDownloadEnabled(SMART_REPLY_RES_NAME, false, false);
            }
        }
    }
}
