/*
 * Shows the about screen with the app version and two texts whose first link opens the privacy
 * policy or the open-source license screen. The options menu has a single item, which either
 * withdraws or grants privacy consent depending on the stored privacy record each time the menu is
 * built; policyMenuId records which one it is. Selecting the item opens a confirmation dialog
 * whose text and positive action follow policyMenuId. After any button press the menu is
 * invalidated, so it is rebuilt from the updated record.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.LinkifyUtils;
import com.huawei.inputmethod.intelligent.util.LocaleUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.SystemPropertiesUtil;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;

public class AboutSettingActivity extends BaseActivity {
    private static final String TAG = "AboutSettingActivity";

    private TextView policyTextView;

    private TextView openSourceTextView;

    private TextView dialogContentView;

    private AlertDialog privacyDialog;

    /**
     * 11 when the menu offers agreeing, 1 when it offers withdrawing; the dialog text and its
     * positive button both read it.
     */
    private int policyMenuId;

    /**
     * Only link position 0 is handled; clicks at other positions do nothing.
     */
    private LinkifyUtils.OnClickListener imePolicyClickListener = new LinkifyUtils.OnClickListener() {
        @Override
        public void onLinkClicked(int position) {
            if (position == 0) {
                Intent intent = new Intent(AboutSettingActivity.this, ImePrivacyPolicyActivity.class);
                startActivity(intent);
            }
        }
    };

    private LinkifyUtils.OnClickListener openSourceClickListener = new LinkifyUtils.OnClickListener() {
        @Override
        public void onLinkClicked(int position) {
            if (position == 0) {
                Intent intent = new Intent(AboutSettingActivity.this, OpenSourcePolicyActivity.class);
                startActivity(intent);
            }
        }
    };

    private void setupOpenSourceLink() {
        String openSourcePolicyString = TextUtil.getLinkedString(this, R.string.open_source_license, 0);
        if (openSourcePolicyString != null) {
            SpannableStringBuilder text = new SpannableStringBuilder(openSourcePolicyString);
            LinkifyUtils.linkifyText(openSourceTextView, text, openSourceClickListener);
        }
    }

    private void setupPolicyLink() {
        String imePolicyString = TextUtil.getLinkedString(this, R.string.about_ime_privacy, 0);
        if (imePolicyString != null) {
            SpannableStringBuilder text = new SpannableStringBuilder(imePolicyString);
            LinkifyUtils.linkifyText(policyTextView, text, imePolicyClickListener);
        }
    }

    /**
     * Built once and then reused; updateDialogContent refreshes its text before each show because
     * policyMenuId may have changed. Cancel and an outside touch only close it.
     */
    private void createPrivacyDialog() {
        View view = View.inflate(this, R.layout.privacy_policy_dialog, null);
        dialogContentView = (TextView) view.findViewById(R.id.privacy_policy_dialog_content);
        NoticeDialogClickListener dialogListener = new NoticeDialogClickListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setNegativeButton(LocaleUtil.getLocalizedString(android.R.string.cancel, this),
            dialogListener).setPositiveButton(LocaleUtil.getLocalizedString(android.R.string.ok, this), dialogListener);
        privacyDialog = builder.create();
        privacyDialog.setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        policyTextView = findViewById(R.id.policy_tv);
        openSourceTextView = findViewById(R.id.opensource_tv);
        TextView versionTextView = findViewById(R.id.version_tv);
        versionTextView.setText(getString(R.string.about_version, CommonUtils.getVersionName()));
        setupPolicyLink();
        setupOpenSourceLink();
    }

    private void updateDialogContent() {
        if (dialogContentView == null) {
            Logger.logError(TAG, "invalidateDialogContent : dialog content view is null.");
            return;
        }
        CharSequence dialogContentText;
        // The agree message embeds the localized OK label and the bolded privacy policy title;
        // withdrawing uses a fixed message.
        if (policyMenuId == 11) {
            String agreeMessage = getString(R.string.agree_privacy_content, getString(android.R.string.ok),
                TextUtil.boldText(getString(R.string.about_ime_privacy), 0));
            dialogContentText = TextUtil.applyBold(new SpannableStringBuilder(agreeMessage));
        } else {
            dialogContentText = getString(R.string.disagree_privacy_content);
        }
        dialogContentView.setText(dialogContentText);
    }

    private void showPrivacyDialog() {
        if (privacyDialog == null) {
            createPrivacyDialog();
        }

        // Updating and showing only a dialog that is not already on screen avoids changing the
        // text under the user.
        if (privacyDialog != null && !privacyDialog.isShowing()) {
            updateDialogContent();
            privacyDialog.show();
        }
    }

    /**
     * The configuration changes only when fontScale exceeds 1.3. densityDpi is then set from the
     * ro.sf.lcd_density property (0 if unset), and the scale drops to 1.15 when
     * CommonUtils.isCountry("bo") holds or to 1.3 for "en"; the "en" setting is applied last and
     * wins if both hold. For example, scale 2.0 with "en" becomes 1.3, while other countries keep
     * their scale and only get the density reset.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale > 1.3f) {
            configuration.densityDpi = SystemPropertiesUtil.getSystemInt("ro.sf.lcd_density", 0);
            if (CommonUtils.isCountry("bo")) {
                configuration.fontScale = 1.15f;
            }
            if (CommonUtils.isCountry("en")) {
                configuration.fontScale = 1.3f;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInMultiWindowMode()) {
            setContentView(R.layout.about_setting_layout_in_multi_window);
        } else {
            setContentView(R.layout.about_setting_layout);
        }
        // The footer stub is inflated before initViews so that any views it adds exist when
        // initViews looks them up.
        ViewStub stub = findViewById(R.id.about_footer_policy);
        stub.inflate();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reading the record on every build lets consent changes show up after
        // invalidateOptionsMenu.
        boolean isAgreed = ProtocolPref.getInstance().getPrivacyRecord().isAgree();
        String policyMenuTitle;
        if (isAgreed) {
            policyMenuTitle = getString(R.string.disagree_privacy);
            policyMenuId = 1;
        } else {
            policyMenuTitle = getString(R.string.agree_privacy);
            policyMenuId = 11;
        }
        if (menu != null) {
            menu.add(0, policyMenuId, 0, policyMenuTitle);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is treated as handled.
        if (item == null) {
            return true;
        }
        if (item.getItemId() == policyMenuId) {
            showPrivacyDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu on return so its item reflects consent changes made while this screen
        // was hidden.
        invalidateOptionsMenu();
    }

    private class NoticeDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // Id 1 means consent was given, so confirming withdraws it and turns off the
                    // improvement plan; otherwise confirming grants it and requests the "all"
                    // permission group with request code 100.
                    if (policyMenuId == 1) {
                        UserProtocolDialogUtil.disagreeProtocol();
                        ProtocolPref.getInstance().setImprovementPlan(false);
                    } else {
                        UserProtocolDialogUtil.agreeProtocol();
                        PermissionUtils.requestPermissionsForType(AboutSettingActivity.this, "all", 100);
                    }
                    break;
                default:
                    break;
            }
            // Dismissing and invalidating after any button lets onCreateOptionsMenu swap the item
            // title and id to match the new record.
            dialog.dismiss();
            invalidateOptionsMenu();
        }
    }
}
