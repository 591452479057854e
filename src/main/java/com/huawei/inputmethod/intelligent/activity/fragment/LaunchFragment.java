/*
 * Launch screen that guides the user to enable and then select this keyboard as the input method.
 * onCreateView inflates the layout, styles the logo, binds the enable and select buttons and
 * registers a receiver for input method changes. updateButtonStates runs on every resume and on
 * each change broadcast. It enables only the step still pending and asks SmartSettingActivity to
 * show the settings fragment once the keyboard is selected. The enable button opens the system
 * input method settings; the select button shows a toast and calls the activity's initActionBar.
 */
package com.huawei.inputmethod.intelligent.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.SmartSettingActivity;
import com.huawei.inputmethod.intelligent.ui.KeyBgProducer;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.ImeContextUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

public class LaunchFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LaunchFragment";

    private View rootView = null;
    private BroadcastReceiver imeChangeReceiver;
    private View enableInputLayout;
    private View selectInputLayout;

    private void initViews() {
        // Stub is inflated first so the views looked up further down exist.
        ViewStub enableAndUseKeyboardStub = (ViewStub) rootView.findViewById(R.id.btn_ime_select);
        enableAndUseKeyboardStub.inflate();

        TextView logoTextView = (TextView) rootView.findViewById(R.id.logo_tv);
        logoTextView.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(4));
        logoTextView.setText(R.string.english_ime_name);

        // 取ActionBar高度
        final TypedValue typedValue = new TypedValue();
        // Logo is pushed down by the action bar height resolved from the theme, converted to
        // pixels; if the theme doesn't resolve the attribute, the margin is left as laid out.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize,
                typedValue, true)) {
            int actionBarHeight = TypedValue
                    .complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoTextView.getLayoutParams();
            layoutParams.topMargin += actionBarHeight;
            logoTextView.setLayoutParams(layoutParams);
        }

        // Either lookup may return null, which bindClickListeners and updateButtonStates check
        // for.
        enableInputLayout = rootView.findViewById(R.id.enable_input_Layout);
        selectInputLayout = rootView.findViewById(R.id.select_input_Layout);

        if (enableInputLayout != null) {
            enableInputLayout.setBackground(KeyBgProducer.getSelectLaunchActivityButtonDrawable(getContext()));
        }
        if (selectInputLayout != null) {
            selectInputLayout.setBackground(KeyBgProducer.getSelectLaunchActivityButtonDrawable(getContext()));
        }

    }

    private void registerImeChangeReceiver() {
        // Reruns updateButtonStates on each input method change, so the buttons follow changes
        // made while this screen exists.
        imeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.intent.action.INPUT_METHOD_CHANGED".equals(intent.getAction())) {
                    updateButtonStates();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");

        if (getActivity() != null) {
            // Registered with a broadcast permission, so only senders holding it are delivered
            // here; skipped when no activity is attached.
            getActivity().registerReceiver(imeChangeReceiver, filter, "com.huawei.permission", null);
        }
    }

    private void updateButtonStates() {
        // If either layout wasn't found, no state changes.
        if (enableInputLayout == null || selectInputLayout == null) {
            Logger.info(TAG, "update mEnableButtonView or mSelectButtonView is null.");
            return;
        }
        // Enabled but not selected leaves only select clickable; not enabled leaves only enable
        // clickable; both done disables both.
        if (ImeContextUtil.isImeEnabled()) {
            enableInputLayout.setEnabled(false);
            if (ImeContextUtil.isImeSelected()) {
                // Cast assumes the host is SmartSettingActivity, which then switches to the
                // settings fragment.
                SmartSettingActivity smartActivity = (SmartSettingActivity) getActivity();
                smartActivity.showSettingFragment();
                selectInputLayout.setEnabled(false);
            } else {
                selectInputLayout.setEnabled(true);
            }
        } else {
            enableInputLayout.setEnabled(true);
            selectInputLayout.setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        if (activity == null || view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.enable_input_Layout:
                CommonUtils.showBottomToast(
                        activity, getString(R.string.please_choose_smart_keyboard, getString(R.string.english_ime_name)));
                // System input method settings page, restricted to the platform settings package.
                Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                intent.setPackage("com.android.settings");
                intent.addFlags(2097152);
                startActivity(intent);
                break;
            case R.id.select_input_Layout:
                CommonUtils.showBottomToast(activity,
                        getString(R.string.please_check_smart_keyboard, getString(R.string.english_ime_name)));
                ((SmartSettingActivity) activity).initActionBar();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before listeners are bound and before the receiver can update them.
        rootView = inflater.inflate(R.layout.launch_layout, container, false);
        initViews();
        bindClickListeners();
        registerImeChangeReceiver();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered on the activity in registerImeChangeReceiver.
        if (imeChangeReceiver != null) {
            getActivity().unregisterReceiver(imeChangeReceiver);
        }
        LocalBroadcastManager.getInstance(ChocolateApp.getInstance()).unregisterReceiver(imeChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Refreshes on every resume, which covers coming back from the settings page opened by the
        // enable button.
        updateButtonStates();
        super.onResume();
    }

    private void bindClickListeners() {
        if (enableInputLayout != null) {
            enableInputLayout.setOnClickListener(this);
        }
        if (selectInputLayout != null) {
            selectInputLayout.setOnClickListener(this);
        }
    }
}
