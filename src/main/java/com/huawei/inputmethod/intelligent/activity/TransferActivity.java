/*
 * Looks up the launcher intent for the package in the packageName extra, starts it in a new task,
 * and always finishes. It logs when there is nothing to launch.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Starts the app named by the packageName extra on behalf of the keyboard, then closes
 */
public class TransferActivity extends Activity {
    private static final String TAG = "TransferActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent() == null ? null : getIntent().getStringExtra("packageName");
        // A null or empty name skips the package manager lookup. A package without a launcher
        // activity also yields null.
        Intent launch = TextUtils.isEmpty(packageName) ? null
                : getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        } else {
            Logger.logWarn(TAG, "no launcher activity for " + packageName);
        }
        // Finishes on every path, so this pass-through activity never stays open.
        finish();
    }
}
