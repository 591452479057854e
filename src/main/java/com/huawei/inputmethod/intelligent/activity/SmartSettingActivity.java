/*
 * On start, chooses between the launch screen and the main settings by swapping a fragment into
 * the activity's content view. showSettingFragment moves from the launch screen to the settings.
 * It also restores the action bar that the launch screen hides.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.fragment.LaunchFragment;
import com.huawei.inputmethod.intelligent.activity.fragment.MainSettingFragment;
import com.huawei.inputmethod.intelligent.util.ImeContextUtil;

/**
 * The launcher and settings activity: shows the launch screen (enable and choose the keyboard)
 * until the keyboard is enabled and chosen, then the main settings.
 */
public class SmartSettingActivity extends BaseActivity {
    /**
     * Guards showSettingFragment so the action bar setup and the settings fragment happen at most
     * once per activity instance.
     */
    private boolean settingShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening from the bubble skips the enabled-and-selected check and goes straight to the
        // settings.
        boolean fromBubble = getIntent() != null && getIntent().getBooleanExtra("isFromBubble", false);
        if (fromBubble || (ImeContextUtil.isImeEnabled() && ImeContextUtil.isImeSelected())) {
            showSettingFragment();
        } else {
            hideActionBar();
            showFragment(new LaunchFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved.
        // The cost is that the transaction may be missing when the activity is restored.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Replaces the launch screen by the main settings
     */
    public void showSettingFragment() {
        if (settingShown) {
            return;
        }
        settingShown = true;
        showActionBar();
        setTitle(R.string.settings);
        showFragment(new MainSettingFragment());
    }

    /**
     * Opens the system picker to choose this keyboard as the current one
     */
    public void initActionBar() {
        // If the manager is unavailable, nothing is shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showInputMethodPicker();
        }
    }
}
