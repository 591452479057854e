/*
 * Base for the settings screens: it enables the action bar's up arrow, closes the activity on back
 * or on the home item, and logs memory-pressure callbacks before passing them on.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.huawei.inputmethod.intelligent.util.Logger;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    private ActionBar actionBar;

    /**
     * The action bar is cached on first lookup; if none is available, the hide and show helpers
     * below do nothing.
     */
    private void initActionBar() {
        if (actionBar == null) {
            actionBar = getActionBar();
        }

        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void hideActionBar() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    protected void showActionBar() {
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActionBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        Logger.logDebug(TAG, "System app onLowMemory,this process may be killed.");
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return true;
        }

        // The up arrow enabled in initActionBar arrives as android.R.id.home and just finishes
        // this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.logDebug(TAG, "System app onTrimMemory: level = " + level);
        super.onTrimMemory(level);
    }
}
