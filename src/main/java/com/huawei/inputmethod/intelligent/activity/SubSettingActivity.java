/*
 * Shows a settings fragment chosen at run time by the class name in the intent, and finishes at
 * once when no name is given.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Hosts the settings fragment whose class name the FRAGMENT_NAME extra gives
 */
public class SubSettingActivity extends BaseActivity {
    private static final String TAG = "SubSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent() == null ? null : getIntent().getStringExtra("FRAGMENT_NAME");
        if (TextUtils.isEmpty(name)) {
            Logger.logError(TAG, "no fragment name");
            finish();
            return;
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, Fragment.instantiate(this, name)).commit();
        }
    }
}
