/*
 * Shows a privacy agreement over the input method and turns the user's answer into protocol
 * preferences, settings and permission requests. At creation, handleIntentExtras reads the launch
 * extras and chooses a path: the update agreement dialog, the first-time agreement dialog, or,
 * when the agreement is already accepted, a direct permission request or a voice-input switch
 * prompt. Both agreement dialogs share ProtocolDialogClickListener and ProtocolDialogKeyListener.
 * Their linked text calls LinkifyClickListener, which opens the privacy policy screen or a
 * permission instruction dialog that brings the agreement dialog back when it closes. The
 * callbacks share mUserDecided and mFinishOnStop, which decide in onStop whether a cancellation is
 * reported and whether the activity finishes.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.FastClickFilter;
import com.huawei.inputmethod.intelligent.util.LinkifyUtils;
import com.huawei.inputmethod.intelligent.util.LocaleUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.ref.WeakReference;

public class UserProtocolActivity extends BaseActivity {

    /**
     * First-time agreement dialog, built lazily by createCustomDialog from mCustomContentView, so
     * inflateCustomView must run before it is created.
     */
    private AlertDialog mUserProtocolDialog;
    private View mCustomContentView;
    private View mUpdateContentView;

    /**
     * Permission instruction dialog, built once and reused; its listener shows the agreement
     * dialog again when it is dismissed.
     */
    private AlertDialog mPsmnDialog;

    // 1: permission request, 2: voice input switch
    private int mDialogType;
    /**
     * True once the user has answered or no answer is needed; onStop reports a protocol
     * cancellation only while this is false.
     */
    private boolean mUserDecided = false;
    /**
     * Permission type passed to PermissionUtils; stays "all" unless the intent carries a "type"
     * extra.
     */
    private String mPermissionType = "all";
    private CloseSystemDialogsReceiver mCloseSystemDialogsReceiver;

    private Context mContext;
    private boolean mIsUpdate = false;
    private AlertDialog mUpdateDialog;
    private boolean mShowImprovement;
    private CheckBox mImprovementCheckBox;
    /**
     * One static monitor for FastClickFilter, so every LinkifyClickListener instance shares the
     * same fast-click window.
     */
    private static final Object sLock = new Object();
    private String mAppName;

    /**
     * Cleared when the privacy policy screen is opened, so the onStop that launch causes does not
     * finish this activity; onResume sets it again.
     */
    private boolean mFinishOnStop = true;
    private String mPrivacyText;
    private String mPermissionInstruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        hideActionBar();
        // Strings load before handleIntentExtras because the dialogs built there read mAppName,
        // mPrivacyText and mPermissionInstruction.
        loadStrings();
        handleIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed before their references are dropped, so none stays attached to the
        // destroyed activity's window.
        this.dismissDialogSafely(this.mPsmnDialog);
        this.dismissDialogSafely(this.mUserProtocolDialog);
        this.dismissDialogSafely(this.mUpdateDialog);
        mPsmnDialog = null;
        mUserProtocolDialog = null;
        mUpdateDialog = null;
        // A receiver exists only after one of the agreement dialogs was built; paths such as the
        // voice-input switch prompt never register one.
        if (mCloseSystemDialogsReceiver != null) {
            unregisterReceiver(mCloseSystemDialogsReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the privacy policy screen turns finishing on stop back on.
        mFinishOnStop = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen in any other way ends it. If the user never answered, the
        // cancellation is reported first.
        if (mFinishOnStop) {
            if (!mUserDecided) {
                UserProtocolDialogUtil.onProtocolCancelled();
            }
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Ends the activity when the system closes dialogs because the Home key was pressed; other
     * reasons for closing dialogs are ignored.
     */
    private class CloseSystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            final String action = safeIntent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                final String reason = safeIntent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    closeActivity();
                }
            }
        }
    }

    /**
     * Handles taps on link tags. Tag 0 opens the privacy policy and tag 1 shows the permission
     * instruction dialog. The activity is held weakly so the listener does not keep it alive.
     */
    private class LinkifyClickListener implements LinkifyUtils.OnClickListener {

        private WeakReference<Activity> mActivityRef;

        LinkifyClickListener(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLinkClicked(int linkIndex) {
            // Repeated taps inside the fast-click window are dropped.
            if (FastClickFilter.isFastClick(sLock)) {
                return;
            }
            Activity activity = (UserProtocolActivity) mActivityRef.get();
            if (activity == null) {
                return;
            }
            switch (linkIndex) {
                case 0:
                    LatinIME latinIME = LatinIME.getInstance();
                    // The keyboard is hidden before the policy screen opens, and mFinishOnStop is
                    // cleared so this activity survives the stop and the user can return to the
                    // dialog.
                    if (latinIME != null && latinIME.isInputViewShown()) {
                        latinIME.requestHideSelf(0);
                    }
                    activity.startActivity(new Intent(activity, ImePrivacyPolicyActivity.class));
                    mFinishOnStop = false;
                    break;
                case 1:
                    showPsmnInstructionDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the permission instruction dialog. One listener serves as both the "got it" button
     * handler and the dismiss handler, so any way of closing it brings mUserProtocolDialog back.
     * The agreement dialog is captured when this dialog is created.
     */
    private void createPsmnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = View.inflate(this, R.layout.psmn_instruction_dialog_content, null);
        builder.setView(contentView);
        String title = getString(R.string.permission_instruction_title, mAppName);
        TextView titleView = contentView.findViewById(R.id.title);
        titleView.setText(title);
        TextView mannualSetContent = contentView.findViewById(R.id.tv_psmn_manage);
        // The body names the three settings screens the user passes through to manage permissions.
        String manageContent = getString(R.string.permission_instruction_content,
                getString(R.string.settings), getString(R.string.settings_application),
                getString(R.string.settings_app_manage));
        mannualSetContent.setText(manageContent);
        PmsnDialogListener listener = new PmsnDialogListener(mUserProtocolDialog, this);
        String gotIt = getString(R.string.got_it);
        builder.setPositiveButton(gotIt, listener);
        mPsmnDialog = builder.create();
        mPsmnDialog.setOnDismissListener(listener);
    }

    private void showPsmnInstructionDialog() {
        // The agreement dialog is hidden while the instruction dialog is up; PmsnDialogListener
        // shows it again afterwards.
        if (mUserProtocolDialog != null) {
            mUserProtocolDialog.dismiss();
        }
        if (mPsmnDialog == null) {
            createPsmnDialog();
        }
        if (mPsmnDialog != null) {
            mPsmnDialog.show();
        }
    }

    private static class PmsnDialogListener implements DialogInterface.OnDismissListener,
            DialogInterface.OnClickListener {

        private WeakReference<Dialog> mDialogRef;
        private WeakReference<Activity> mActivityRef;

        private PmsnDialogListener(Dialog dialog, Activity activity) {
            mDialogRef = new WeakReference<>(dialog);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if ((mActivityRef == null) || (mDialogRef == null)) {
                return;
            }
            final Activity activity = mActivityRef.get();
            // The agreement dialog is not shown again when the activity is gone or already
            // destroyed, because a dialog cannot be shown over a destroyed activity.
            if (activity == null || activity.isDestroyed()) {
                Logger.e("UserProtocolActivity", "onDismiss, the activity is unavailable");
                return;
            }
            final Dialog userProtocolDialog = mDialogRef.get();
            if (userProtocolDialog != null) {
                userProtocolDialog.show();
            }
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            if (dialogInterface != null) {
                // Dismissing here triggers onDismiss above, which shows the agreement dialog
                // again.
                dialogInterface.dismiss();
            }
        }
    }

    /**
     * Builds the first-time agreement dialog from mCustomContentView. Both buttons share one click
     * listener and the back key goes to ProtocolDialogKeyListener. The close-system-dialogs
     * receiver is registered here, at creation, not when the dialog is shown.
     */
    private void createCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String dialogTitle = getString(R.string.user_agreement_title);
        String cancel = LocaleUtil.getLocalizedString(android.R.string.cancel, mContext);
        String agree = getString(R.string.agree);
        builder.setTitle(dialogTitle);
        builder.setView(mCustomContentView);
        final ProtocolDialogClickListener protocolDialogClickListener =
                new ProtocolDialogClickListener();
        builder.setNegativeButton(cancel, protocolDialogClickListener);
        builder.setPositiveButton(agree, protocolDialogClickListener);
        builder.setOnKeyListener(new ProtocolDialogKeyListener());
        mUserProtocolDialog = builder.create();
        mUserProtocolDialog.setCanceledOnTouchOutside(true);
        TextView userProtocolPara0 = mCustomContentView.findViewById(R.id.user_protocol_paragraph0);
        userProtocolPara0.setText(getString(R.string.user_protocol_paragraph32, mAppName));

        final TextView textView = mCustomContentView.findViewById(R.id.user_protocol_paragraph1);
        final LinkifyClickListener protocolLinkifyClickListener
                = new LinkifyClickListener(this);
        // The highlighted parts use bold indexes 0 and 1 inside the statement; the link parts use
        // link indexes 0 and 1, which open the two targets.
        final String protocolFormat = getString(R.string.user_protocol_statement,
                TextUtil.boldText(getString(R.string.user_protocol_paragraph34), 0),
                TextUtil.boldText(getString(R.string.permission_name_microphone), 1),
                getString(R.string.user_protocol_paragraph30));
        // Link tags 0 and 1 match the cases in LinkifyClickListener.onLinkClicked, so the privacy
        // text opens the policy screen and the permission text opens the instruction dialog.
        String privacyText = TextUtil.addLinkTag(mPrivacyText, 0);
        String permissionText = TextUtil.addLinkTag(mPermissionInstruction, 1);
        // The agreement sentence is appended directly after the formatted statement and becomes
        // one paragraph in the same TextView.
        final String firstParagraph = protocolFormat + getString(R.string.user_protocol_agreement,
                getString(R.string.agree), privacyText, permissionText);

        // Bold spans take the theme's primary text colour.
        final int textColor = CommonUtils.getThemeColor(this,
                android.R.attr.textColorPrimary);
        LinkifyUtils.linkifyText(textView,
                TextUtil.applyBoldWithColor(new SpannableStringBuilder(firstParagraph), textColor),
                protocolLinkifyClickListener);

        mImprovementCheckBox = mCustomContentView
                .findViewById(R.id.improvement_plan_checkbox);
        // A hidden checkbox leaves the improvement-plan preference untouched, because the click
        // listener saves it only while the box is shown.
        if (mShowImprovement) {
            String improvementCheckboxText = getString(R.string.join_user_experience_improvement_project,
                    mAppName);
            mImprovementCheckBox.setText(improvementCheckboxText);
        } else {
            mImprovementCheckBox.setVisibility(View.GONE);
        }
        this.registerCloseSystemDialogsReceiver();
    }

    private void loadStrings() {
        mAppName = getString(R.string.english_ime_name);
        mPrivacyText = getString(R.string.about_ime_privacy);
        mPermissionInstruction = getString(R.string.permission_instruction);
    }

    /**
     * Creates the dialog on first use and does nothing if it is already showing. The keyboard is
     * hidden first, except for dialog type 2.
     */
    private void showCustomDialog() {
        if (mUserProtocolDialog == null) {
            createCustomDialog();
        }
        if (mUserProtocolDialog != null && !mUserProtocolDialog.isShowing()) {
            if (mDialogType != 2) {
                this.setImeInputVisible(false);
            }
            mUserProtocolDialog.show();
        }
    }

    /**
     * Builds the update agreement dialog with the same button and key listeners. If
     * mUpdateContentView is null, the dialog is still created, but its text and receiver
     * registration are skipped. Only the privacy link (tag 0) appears here.
     */
    private void createUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String dialogTitle = getString(R.string.update_agreement_title);
        String cancel = LocaleUtil.getLocalizedString(android.R.string.cancel, mContext);
        String agree = getString(R.string.agree);
        builder.setTitle(dialogTitle);
        builder.setView(mUpdateContentView);
        final ProtocolDialogClickListener protocolDialogClickListener =
                new ProtocolDialogClickListener();
        builder.setNegativeButton(cancel, protocolDialogClickListener);
        builder.setPositiveButton(agree, protocolDialogClickListener);
        builder.setOnKeyListener(new ProtocolDialogKeyListener());
        mUpdateDialog = builder.create();
        mUpdateDialog.setCanceledOnTouchOutside(true);
        if (mUpdateContentView == null) {
            Logger.info("UserProtocolActivity", "initUpdateRemindDialog "
                    + "mUpdateContentView is null.");
            return;
        }
        TextView respParagraph = mUpdateContentView.findViewById(R.id.update_protocol_paragraph1);
        respParagraph.setText(getString(R.string.update_agreement_message3));
        final TextView textView = mUpdateContentView.findViewById(R.id.update_protocol_paragraph2);
        final LinkifyClickListener protocolLinkifyClickListener
                = new LinkifyClickListener(this);
        final String dialogText = getString(R.string.update_agreement_message4,
                TextUtil.addLinkTag(mPrivacyText, 0));
        LinkifyUtils.linkifyText(textView,
                new SpannableStringBuilder(dialogText),
                protocolLinkifyClickListener);
        this.registerCloseSystemDialogsReceiver();
    }

    private void showUpdateDialog() {
        if (mUpdateDialog == null) {
            createUpdateDialog();
        }
        if (mUpdateDialog != null && !mUpdateDialog.isShowing()) {
            if (mDialogType != 2) {
                this.setImeInputVisible(false);
            }
            mUpdateDialog.show();
        }
    }

    /**
     * The back key records the rejection, closes the dialog and finishes the activity. Returning
     * true stops the dialog's default back handling. mUserDecided is left unchanged, so the
     * following onStop reports a cancellation when it is still false.
     */
    private class ProtocolDialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((dialog != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                recordProtocolRejection();
                dialog.dismiss();
                closeActivity();
                return true;
            }
            return false;
        }
    }

    /**
     * Handles both buttons of either agreement dialog. For type 1, agreeing records the agreement,
     * starts the permission request and keeps the activity open for it. Cancelling reports the
     * cancellation and finishes.
     */
    private class ProtocolDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean finishActivity = true;
            if (mDialogType == 1) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    UserProtocolDialogUtil.onProtocolCancelled();
                    mUserDecided = false;
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    UserProtocolDialogUtil.agreeProtocol();
                    if (mContext instanceof Activity) {
                        PermissionUtils.requestProtocolAgreement((Activity) mContext, mPermissionType);
                    }
                    mUserDecided = true;
                    finishActivity = false;
                }
            } else if (mDialogType == 2) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
                    ProtocolPref.getInstance().setPrivacyProtocolInfo(true);
                    Settings.getInstance().setOnlineVoiceInput(true);
                    mUserDecided = true;
                    UserProtocolActivity.this.setImeInputVisible(true);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    Settings.getInstance().setOnlineVoiceInput(false);
                    ProtocolPref.getInstance().setPrivacyProtocolAgreed(false);
                    ProtocolPref.getInstance().setPrivacyProtocolInfo(false);
                    mUserDecided = false;
                }
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // isShown is false when the checkbox was set to GONE, as happens in
                // createCustomDialog when the improvement option is off, and on the update dialog,
                // which never finds the checkbox.
                if (mImprovementCheckBox != null
                        && mImprovementCheckBox.isShown()) {
                    ProtocolPref.getInstance().setImprovementPlan(mImprovementCheckBox.isChecked());
                }
            }
            // finishActivity stays true for every case except a type 1 positive answer.
            if (finishActivity) {
                closeActivity();
            }
            // Runs after every button click, whichever button was pressed.
            recordProtocolRejection();
        }
    }

    /**
     * The layout is inflated only once and kept in the field that createCustomDialog reads.
     */
    private void inflateCustomView() {
        if (mCustomContentView == null) {
            mCustomContentView = View.inflate(this, R.layout.custom_remind_dialog, null);
        }
    }

    private void inflateUpdateView() {
        if (mCustomContentView == null) {
            mUpdateContentView = View.inflate(this, R.layout.update_remind_dialog, null);
        }
    }

    /**
     * Picks the screen from the extras. Example: dialog_type 1 with is_checked false returns
     * RESULT_CANCELED and finishes at once. Type 1 with is_update true shows the update dialog
     * even if the agreement was accepted. Type 1 without agreement shows the first-time dialog.
     * Type 1 with agreement requests permissions under request code 100.
     */
    private void handleIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("dialog_type")) {
            mDialogType = bundle.getInt("dialog_type", 0);
        }
        if (bundle.containsKey("is_update")) {
            mIsUpdate = bundle.getBoolean("is_update", false);
        }
        // The improvement checkbox is shown unless the intent explicitly sets this to false.
        mShowImprovement = bundle.getBoolean("is_show_improvement", true);
        if (mDialogType == 1) {
            if (bundle.containsKey("is_checked") && !bundle.getBoolean("is_checked", false)) {
                // Marked as decided so the onStop that follows finishing does not report a
                // protocol cancellation.
                mUserDecided = true;
                this.setResult(Activity.RESULT_CANCELED);
                this.closeActivity();
                return;
            }
            if (bundle.containsKey("type")) {
                mPermissionType = bundle.getString("type");
            }
            boolean protocolAgreed = ProtocolPref.getInstance().isPrivacyProtocolAgreed();
            if (mIsUpdate) {
                inflateUpdateView();
                this.showUpdateDialog();
            } else if (!protocolAgreed) {
                inflateCustomView();
                this.showCustomDialog();
            } else {
                PermissionUtils.requestPermissionsForType(this, mPermissionType, 100);
                // No dialog is involved, so leaving during the permission request is not treated
                // as a cancellation.
                mUserDecided = true;
            }
        } else if (mDialogType == 2) {
            if (!ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
                inflateCustomView();
                this.showCustomDialog();
            } else {
                this.showVoiceInputSwitchDialog();
            }
        }
    }

    /**
     * The broadcast-permission argument limits delivery to senders that hold that permission. Each
     * call creates a new receiver and stores it in the field that onDestroy unregisters.
     */
    private void registerCloseSystemDialogsReceiver() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mCloseSystemDialogsReceiver = new CloseSystemDialogsReceiver();
        this.registerReceiver(mCloseSystemDialogsReceiver, iFilter, "com.huawei.permission", null);
    }

    /**
     * Used for type 2 once the agreement is accepted. mUserDecided is set up front so stopping
     * never reports a protocol cancellation. OK enables online voice input and shows the keyboard;
     * cancel only closes and leaves the settings as they were.
     */
    private void showVoiceInputSwitchDialog() {
        mUserDecided = true;
        String textMsg = getString(R.string.voice_input_switch_tips);
        String textCancel = getString(android.R.string.cancel);
        String textOk = getString(android.R.string.ok);
        (new AlertDialog.Builder(this)).setMessage(textMsg)
                .setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Settings.getInstance().setOnlineVoiceInput(true);
                        UserProtocolActivity.this
                                .setImeInputVisible(true);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        closeActivity();
                    }
                }).setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                closeActivity();
            }
        }).create().show();
    }

    /**
     * Passes the result code of any activity started from here on as this activity's own result,
     * then finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("UserProtocolActivity", "onActivityResult: requestCode = "
                + requestCode + " resultCode = " + resultCode);
        setResult(resultCode);
        closeActivity();
    }

    /**
     * Does nothing when no input method service instance exists.
     */
    private void setImeInputVisible(boolean isVisible) {
        LatinIME latinIME = LatinIME.getInstance();
        if (latinIME == null) {
            return;
        }
        if (isVisible) {
            latinIME.showInputWindow();
        } else {
            latinIME.hideWindow();
        }
    }

    /**
     * Clears the pending-reminder flag and stores a fixed protocol version. It is called from the
     * back-key handler and after every button click.
     */
    private void recordProtocolRejection() {
        MiscPref.getInstance().setProtocolRemindPending(false);
        ProtocolPref.getInstance().setProtocolVersion(91010);
    }

    /**
     * Dismisses only a dialog that exists and is showing; null is accepted.
     */
    private void dismissDialogSafely(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
