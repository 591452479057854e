package com.huawei.inputmethod.intelligent.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.LanguageSwitcher;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;

import java.util.List;

/**
 * The class <code>ImeContextUtil</code> is Util class for IME context.
 */
public class ImeContextUtil {
    private static final String TAG = "ImeContextUtil";

    private ImeContextUtil() {
    }

    /**
     * Set the default language as the system language
     *
     * @param needSet need set default language
     */
    public static void setDefaultInputLanguage(boolean needSet) {
        Logger.logDebug(TAG, "enter setDefaultInputLanguage");
        // Fills in the system locales when nothing is selected yet, or when the caller forces it.
        if (KeyboardStatePref.getInstance().getSelectedLanguages().length() == 0 || needSet) {
            String checkedLanguages = LanguageSwitcher.getInstance().getSystemLocaleList();
            Logger.logDebug(TAG, "checkedLanguages=" + checkedLanguages);
            KeyboardStatePref.getInstance().setSelectedLanguages(checkedLanguages);
        }
        Logger.logDebug(TAG, "exit setDefaultInputLanguage");
    }


    /**
     * To judge if the current input method is default input method.
     *
     * @return the result of judge
     */
    public static boolean isImeSelected() {
        boolean result = false;
        ContentResolver resolver = ChocolateApp.getInstance().getContentResolver();
        String defaultMethod = Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD);
        Logger.logDebug(TAG, "get default method from settings is : " + defaultMethod);
        if (defaultMethod == null) {
            return false;
        }
        // The setting holds a component name such as "pkg/.Service"; only the package part is
        // compared.
        String defaultMethodPkg = defaultMethod.split("/")[0];
        if (defaultMethodPkg != null && defaultMethodPkg.equals(ChocolateApp.getInstance().getPackageName())) {
            result = true;
        }
        return result;
    }

    /**
     * Get battery plugged.
     *
     * @return the result code of battery plugged.
     */
    public static int getBatteryPlugged() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ChocolateApp.getInstance()
                .registerReceiver(null, intentFilter, "com.huawei.permission", null);
        if (batteryStatus == null) {
            return 0;
        }

        // 0 means not plugged in, and it is also the result when the broadcast is missing.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }

    /**
     * Judge the mobile phone is plugged in or not.
     *
     * @return the mobile phone is plugged.
     */
    public static boolean isCharging() {
        int plugged = getBatteryPlugged();
        return plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    /**
     * The method <code>isScreenOn</code> to check screen is interactive or not.
     *
     * @return The screen is interactive or not.
     */
    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) ChocolateApp.getInstance()
                .getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static boolean isScreenOff() {
        return !isScreenOn();
    }

    /**
     * Whether the keyboard is now shown for an editor
     *
     * @return true while the input view of the IME is shown
     */
    public static boolean isInputActive() {
        LatinIME ime = LatinIME.getInstance();
        return ime != null && ime.isInputViewShown();
    }

    /**
     * The method <code>isImeEnabled</code> to check this input method is enabled or not.
     *
     * @return The IME is enabled or not.
     */
    public static boolean isImeEnabled() {
        // Unlike isScreenOn, this has no null check on the service.
        final InputMethodManager m = (InputMethodManager) ChocolateApp.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methods = m.getEnabledInputMethodList();
        if (methods == null) {
            return false;
        }
        for (InputMethodInfo method : methods) {
            String himePackage = ChocolateApp.getInstance().getPackageName();
            if (method != null) {
                // Input method ids have the form "package/class", so matching the package finds
                // this IME.
                String methodPackageName = method.getId().split("/")[0];
                if (methodPackageName != null && methodPackageName.equals(himePackage)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The method <code>isHardwareKeyboardConnected</code> to check hardware keyboard is
     * connected or not.
     *
     * @param context application context.
     * @return hardware keyboard connect status.
     */
    public static boolean isHardwareKeyboardConnected(Context context) {
        if (context == null) {
            Logger.logError(TAG, "isHardwareKeyboardConnected context is null.");
            return false;
        }

        Configuration config = context.getResources().getConfiguration();
        return hasHardKeyboard(config);
    }

    /**
     * Judge whether there is a hardware keyboard
     *
     * @param config config info.
     * @return whether there is a hardware keyboard
     */
    public static boolean hasHardKeyboard(Configuration config) {
        // Needs a keyboard to exist and not be hidden; a null config counts as no keyboard.
        return config != null && config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
    }
}
