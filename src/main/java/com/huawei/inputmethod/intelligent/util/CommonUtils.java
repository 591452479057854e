package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.support.annotation.DimenRes;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class CommonUtils {
    private static final List<Integer> textSizeResIds = Arrays.asList(R.dimen.horiz_candidate_text_size_t1,
            R.dimen.tab_symbol_text_size, R.dimen.cloud_candidate_text_size, R.dimen.composing_text_size,
            R.dimen.tab_symbol_text_size);

    private CommonUtils() {
    }

    /**
     * Returns 1 if the speech suite package is installed and enabled, 0 if installed but disabled,
     * and -1 if it is missing or the package manager is unavailable.
     */
    public static int getIflyServiceState() {
        PackageManager packageManager = ChocolateApp.getInstance().getPackageManager();
        if (packageManager == null) {
            return -1;
        }
        boolean serviceEnabled;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.iflytek.speechsuite",
                    PackageManager.GET_SERVICES);
            if (packageInfo == null) {
                return -1;
            }
            Logger.logDebug("CommonUtils", "isIflyServiceExist applicationInfo enabled:"
                    + packageInfo.applicationInfo.enabled);
            serviceEnabled = packageInfo.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("CommonUtils", "checkIflyServiceStates:NameNotFoundException");
            return -1;
        }
        return serviceEnabled ? 1 : 0;
    }

    /**
     * Height is scaled from the screen width, not the height, so callers pass a ratio of width.
     */
    public static int scaleHeight(float heightScale) {
        return Math.round(ChocolateApp.getInstance().getScreenWidth() * heightScale);
    }

    public static String getVersionInfo() {
        PackageInfo packInfo = getPackageInfo();
        return packInfo == null ? "" :  ("Version " + packInfo.versionName + " Builder " + packInfo.versionCode);
    }

    /**
     * Returns null when the own package lookup fails; every caller below maps that to an empty
     * string or 0.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo packInfo = null;
        PackageManager pckMan = ChocolateApp.getInstance().getPackageManager();
        try {
            packInfo = pckMan.getPackageInfo(ChocolateApp.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("CommonUtils", "getPackageInfo(); getPackageInfo NameNotFoundException");
        }
        return packInfo;
    }

    public static int getVersionCode() {
        PackageInfo packInfo = getPackageInfo();
        return packInfo == null ? 0 : packInfo.versionCode;
    }

    public static String getVersionName() {
        PackageInfo packInfo = getPackageInfo();
        return packInfo == null ? "" : packInfo.versionName;
    }

    public static boolean isAndroidQOrLater() {
        // SDK 29 is the first level accepted, so the check is strictly greater than 28.
        return Build.VERSION.SDK_INT > 28;
    }

    public static boolean isLandscape() {
        return matchesOrientation(Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean isNavigationBarVisible() {
        Context context = ChocolateApp.getInstance();
        // A missing setting defaults to 0, which counts as visible.
        int navigationVisibility = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
        // not visible should return false;
        return navigationVisibility == 0;
    }

    /**
     * Check whether in call.
     *
     * @return boolean true if in call, false otherwise.
     */
    public static boolean isInCall() {
        Context context = ChocolateApp.getInstance();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }

        // Only an active call counts; a ringing phone returns false.
        int phoneState = tm.getCallState();
        return phoneState == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public static boolean isPortrait() {
        return matchesOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    public static boolean isSimplifiedChineseRegion() {
        return isCurrentLanguage("zh") && isCountry(Locale.SIMPLIFIED_CHINESE.getCountry());
    }

    public static boolean isChineseHansLocale() {
        Locale locale = getCurrentLocale();
        String script = locale == null ? null : locale.getScript();
        // A locale with no script is treated as Hans, so plain zh-CN passes.
        boolean isScriptHans = TextUtils.isEmpty(script) || "Hans".equals(script);
        return isSimplifiedChineseRegion() && isScriptHans;
    }

    public static boolean isQqPackage(String packageName) {
        return TextUtils.equals("com.tencent.mobileqq", packageName);
    }

    private static boolean matchesOrientation(int desireConfig) {
        LatinIME latinIME = LatinIME.getInstance();
        // A positive candidate mode overrides the device orientation and is compared directly with
        // the Configuration orientation constants.
        int orientation = latinIME == null || latinIME.getCandidateMode() <= 0 ? ChocolateApp.getInstance()
                .getResources().getConfiguration().orientation : latinIME.getCandidateMode();
        return orientation == desireConfig;
    }

    public static Locale getCurrentLocale() {
        // Falls back to Chinese if the default list yields no first locale.
        Locale locale = LocaleList.getDefault().get(0);
        return locale == null ? Locale.CHINESE : locale;
    }

    public static boolean isWeChatPackage(String packageName) {
        return TextUtils.equals("com.tencent.mm", packageName);
    }

    public static int scaleWidth(float widthScale) {
        // Scaled from the keyboard height, not the screen width.
        return Math.round(ChocolateApp.getInstance().getKeyboardHeight() * widthScale);
    }

    /**
     * Convert color value to string.
     *
     * @param color color value
     * @return string
     */
    public static String colorToString(int color) {
        // Formats as (r,g,b,alpha) with alpha from 0 to 1, e.g. 0x80FF0000 gives
        // (255,0,0,0.5019607843137255).
        String temp = "(";
        temp += ((color & 0x00ff0000) >> 16);
        temp += ",";
        temp += ((color & 0x0000ff00) >> 8);
        temp += ",";
        temp += ((color & 0x000000ff));
        temp += ",";
        // Unsigned shift keeps the top byte positive; a signed shift would give a negative alpha
        // for opaque colors.
        temp += (((color & 0xFF000000) >>> 24) / 255.0);
        temp += ")";
        return temp;
    }

    private static int getThemeResourceId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // Returns 0 if the attribute does not resolve to a resource.
        return typedValue.resourceId;
    }

    /**
     * Check whether the current language matches the current device language.
     *
     * @param language language type
     * @return true if the language matches, false otherwise
     */
    public static boolean isCurrentLanguage(String language) {
        Context context = ChocolateApp.getInstance().getApplicationContext();
        if (context != null) {
            String languageCurrent = context.getResources().getConfiguration().locale.getLanguage();
            Logger.logDebug("CommonUtils", "language type is " + languageCurrent);
            return languageCurrent != null && languageCurrent.equals(language);
        }
        return false;
    }

    public static int getTextBaseline(int centerY, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Centers the text box on centerY, e.g. top -20, bottom 6 and centerY 100 give
        // round(100 - 13 + 20) = 107.
        return Math.round(centerY - textHeight / 2.0f - fontMetrics.top);
    }

    /**
     * Get decayed score.
     *
     * @param defaultScore default score
     * @param lastUsedTimeInMillisecond last used time in millisecond
     * @return double score after decay
     */
    public static double getAgeAdjustedValue(final int defaultScore, final long lastUsedTimeInMillisecond) {
        final long elapsedTimeInMillisecond = System.currentTimeMillis() - lastUsedTimeInMillisecond;
        // Scores unused for over 30 days are halved; a future timestamp gives a negative elapsed
        // time and keeps the full score.
        return elapsedTimeInMillisecond > 3600L * 24L * 1000L * 30L ? defaultScore * 0.5 : defaultScore;
    }

    /**
     * Get decayed score.
     *
     * @param defaultScore			default score
     * @param lastUsedTimeInMillisecond		last used time in millisecond
     * @param decayDaySpan			decay day span
     * @return double score after decay
     */
    public static double getDecayedScore(final int defaultScore, final long lastUsedTimeInMillisecond,
            final int decayDaySpan) {
        final long MS_DAY = 86400 * 1000;
        final long MS_HOURS = 3600 * 1000;
        final double AJ = 2.5;
        final double FAIL_SCORE = -1;
        final long current = System.currentTimeMillis();
        double score = defaultScore;
        // Whole days elapsed, rounded down, in either direction.
        final long timeSpan = Math.abs(current - lastUsedTimeInMillisecond) / MS_DAY;

        // calculate interval day by hour
        final String format = "yyyy-MM-dd HH:mm:ss";
        String date1 = TimeUtil.format(current, format);
        String date2 = TimeUtil.format(lastUsedTimeInMillisecond, format);
        if (TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)) {
            return score;
        }
        // Builds today's date with the last use's time of day, so hoursInterval counts only the
        // hour gap within a day.
        long compareDate1 = TimeUtil.parseToTimestamp(date1.substring(0, 10) + date2.substring(10), format);
        long compareDate2 = current;
        long hoursInterval = -1;
        // parseToTimestamp returning -1 marks failure, and then the raw default score is returned
        // unchanged.
        if (FAIL_SCORE != compareDate1) {
            hoursInterval = Math.abs(compareDate1 - compareDate2) / MS_HOURS;
            // The result is a factor between 0 and 1 rather than a scaled score, e.g. default 4,
            // span 1, 2 days and 5 hours give 0.8^(5/10), about 0.894. A default score of 0
            // divides by zero.
            score = Math.pow(0.8, (timeSpan * decayDaySpan + 0.6 * hoursInterval) / (defaultScore * AJ));
        }
        return score;
    }

    public static void showBottomToast(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        Toast feedBackToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        feedBackToast.setGravity(Gravity.BOTTOM, 0, ChocolateApp.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.toast_margin_bottom));
        feedBackToast.show();
    }

    /**
     * Is device provisioned.
     *
     * @return boolean return true if device is provisioned.
     */
    public static boolean isDeviceProvisioned(Context context) {
        // A null context or a missing setting both count as provisioned, so checks never block on
        // absent data.
        boolean deviceProvisioned = true;
        if (context != null) {
            try {
                int provisioned = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.DEVICE_PROVISIONED);
                Logger.logInfo("CommonUtils", "deviceProvisioned:" + provisioned);
                deviceProvisioned = provisioned == 1;
            } catch (Settings.SettingNotFoundException e) {
                // Setting not found, regard as provisioned
                deviceProvisioned = true;
                Logger.logError("CommonUtils", "can not get DEVICE_PROVISIONED info");
            }
        }
        return deviceProvisioned;
    }

    /**
     * Is the country matched with the current region.
     *
     * @param country the current country
     * @return boolean is matched
     */
    public static boolean isCountry(String country) {
        Locale locale = getCurrentLocale();
        String currentCountry = locale == null ? null : locale.getCountry();
        return currentCountry != null && currentCountry.equals(country);
    }

    /**
     * Get dimen offset in pixel units.
     *
     * @param resId specify size resource
     * @return int pixel offset
     */
    public static int getPixelOffsetForDimen(@DimenRes int resId) {
        ChocolateApp chocolateApp = ChocolateApp.getInstance();
        // Listed text sizes come from the scaled resources so they follow the user's font scaling;
        // other dimensions do not.
        Resources resources = textSizeResIds.contains(resId)
                ? chocolateApp.getScaledResources()
                : chocolateApp.getResources();
        return resources.getDimensionPixelOffset(resId);
    }

    /**
     * Get pixel offset by the id of resource.
     *
     * @param context Context
     * @param attrId attribute id
     * @param defResId default resource id
     * @return int the pixel offset
     */
    public static int getPixelOffsetOrDefault(Context context, int attrId, int defResId) {
        // Theme attributes are only resolved on Q and later; earlier versions, and an attribute the
        // theme lacks, use the default resource.
        int resId = isAndroidQOrLater() ? getThemeResourceId(context, attrId) : defResId;
        return context.getResources().getDimensionPixelOffset(resId == 0 ? defResId : resId);
    }

    /**
     * Get pixel offset for app resources.
     *
     * @param attrId attribute id
     * @param defResId default resource id
     * @return int the pixel offset
     */
    public static int getAppPixelOffset(int attrId, int defResId) {
        ChocolateApp app = ChocolateApp.getInstance();
        int resId = isAndroidQOrLater() ? getThemeResourceId(app, attrId) : defResId;
        return app.getScaledResources().getDimensionPixelOffset(resId == 0 ? defResId : resId);
    }

    /**
     * Get resource color by attribute id.
     *
     * @param context Context
     * @param attrId ID of theme's attribute
     * @return int color resource
     */
    public static int getThemeColor(Context context, int attrId) {
        int resId = getThemeResourceId(context, attrId);
        // vendor theme attributes resolve only on the vendor's platform; elsewhere the standard accent stands in
        return context.getColor(resId != 0 ? resId : getThemeResourceId(context, android.R.attr.colorAccent));
    }

    /**
     * Returns 1 when the microphone may be used, 0 when its permission is still to be granted and
     * -1 when the device has no microphone.
     */
    public static int getAudioPermissionState() {
        ChocolateApp app = ChocolateApp.getInstance();
        if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            return -1;
        }
        return app.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /**
     * Voice input cannot run during a call or without the speech service.
     */
    public static boolean isVoiceServiceRestricted() {
        return isInCall() || getIflyServiceState() == -1;
    }

    public static String getImeVersion() {
        return getVersionName();
    }

    public static Resources getResources() {
        return ChocolateApp.getInstance().getResources();
    }

    /**
     * Sliding up on a key enters the digit or symbol it shows, so the preview follows that setting.
     */
    public static boolean isNumberPreviewEnabled() {
        return com.huawei.inputmethod.intelligent.model.storage.prefs.Settings.getInstance()
                .isQwertyKeyboardSymbolsVisible();
    }

    /**
     * Whether the system one-handed mode is on.
     */
    public static boolean isOneHandMode() {
        return Settings.Secure.getInt(ChocolateApp.getInstance().getContentResolver(),
                "one_handed_mode_activated", 0) == 1;
    }
}
