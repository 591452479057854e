/*
 * Keeps the app's ready state in step with whether the navigation bar is visible, and rebuilds the
 * keyboard when the watched global setting changes. The constructor sets the state once and
 * registers a content observer. Each change sets the state again, then refreshes the keyboard.
 * release unregisters the observer.
 */
package com.huawei.inputmethod.intelligent.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * 圆角屏适配
 *
 */
public class RoundCornerScreenAdapter {
    private static final String TAG = "RoundCornerScreenAdapter";

    private LatinIME latinIme;
    private Context context;
    private ContentResolver contentResolver;

    /**
     * new Handler() binds to the looper of the constructing thread, so this object must be created
     * on a thread that has one, and onChange runs there. The state is updated before the refresh
     * so that the rebuilt keyboard reads the new value.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateRoundCornerState();
            refreshLatinIme();
        }
    };

    public RoundCornerScreenAdapter(Context context) {
        this.context = context;
        registerObserver();
    }

    private void refreshLatinIme() {
        if (latinIme != null) {
            latinIme.refreshKeyboard(true);
        }
    }

    private void registerObserver() {
        if (context == null) {
            Logger.logError(TAG, "onCreate mContext is null");
            return;
        }
        // The context must be the LatinIME instance itself; any other context fails this cast.
        latinIme = (LatinIME) context;
        updateRoundCornerState();

        contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            Uri uri = Settings.Global.getUriFor("navigationbar_is_min");
            contentResolver.registerContentObserver(uri, true, settingsObserver);
        }
    }

    private void updateRoundCornerState() {
        ChocolateApp.getInstance().setReady(!CommonUtils.isNavigationBarVisible());
    }

    /**
     * Nulling the resolver makes a second call do nothing.
     */
    public void release() {
        if (contentResolver != null && settingsObserver != null) {
            contentResolver.unregisterContentObserver(settingsObserver);
            contentResolver = null;
        }
    }
}
