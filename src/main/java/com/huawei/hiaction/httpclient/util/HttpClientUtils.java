/*
 * Reads values that describe the device and the app, namely display version, model, system version
 * and app version name, mostly from system properties and the package manager. Properties are read
 * through SystemPropertiesEx, directly in getDisplayVersion and by reflection in getSysProperty,
 * which turns any reflection failure into an empty string. All methods are static and keep no
 * state except two static strings that are only returned here.
 */
package com.huawei.hiaction.httpclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HttpClientUtils
 */

public final class HttpClientUtils {
    /**
     * TAG
     */
    private static final String TAG = "HttpClientUtils";
    /**
     * Encrypted Push Id
     */
    private static String sEncryptedPushId;
    /**
     * ClientPublicKey
     */
    private static String sClientPublicKey;

    /**
     * Construction Method
     */
    private HttpClientUtils() {
    }

    /**
     * Get ClientPublickKey
     *
     * @return ClientPublicKey
     */
    public static String getClientPublicKey() {
        return sClientPublicKey;
    }

    /**
     * Get DisplayVersion
     *
     * @return DisplayVersion
     */
    public static String getDisplayVersion() {
        // The display id from the first property wins; only when it is null or empty does the
        // method fall back to the generic build display id, read through getSysProperty.
        String result = SystemPropertiesEx.get("ro.huawei.build.display.id");
        if (TextUtils.isEmpty(result)) {
            Logger.logWarn(TAG, "get huawei prop failed,get system prop");
            /*
             * return the display version of phone
             */
            return getSysProperty("ro.build.display.id");

        }
        return result;
    }

    /**
     * Get EncryptedPushId
     *
     * @return EncryptedPushId
     */
    public static String getEncryptedPushId() {
        return sEncryptedPushId;
    }

    /**
     * getPhoneType
     *
     * @return PhoneType which user used
     */
    public static String getPhoneType() {
        /*
         * return the model of phone
         */
        return Build.MODEL;
    }

    /**
     * getSysProperty
     *
     * @param key key
     * @return property
     */
    private static String getSysProperty(String key) {
        // Stays "" when the class or method can't be found or invoked, or when the call returns
        // something other than a String.
        String result = "";
        try {
            Class<?> systemPropertiesClass = Class
                    .forName("com.huawei.android.os.SystemPropertiesEx");
            Method mthGet = systemPropertiesClass
                    .getMethod("get", String.class, String.class);
            // get is static, so the Class object passed as the receiver is ignored; "unknown" is
            // passed as the second argument next to the key.
            Object retVal = mthGet.invoke(systemPropertiesClass, key, "unknown");
            if (retVal instanceof String) {
                result = (String) retVal;
            }
        } catch (NoSuchMethodException e) {
            Logger.logError(TAG, "[getSysProperty] NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Logger.logError(TAG, "[getSysProperty] ClassNotFoundException");
        } catch (InvocationTargetException e) {
            Logger.logError(TAG, "[getSysProperty] InvocationTargetException");
        } catch (IllegalAccessException e) {
            Logger.logError(TAG, "[getSysProperty] IllegalAccessException");
        }
        return result;
    }

    /**
     * getSystemVer
     *
     * @return SystemVer
     */
    public static String getSystemVer() {
        // Returns "" if reflection fails; otherwise whatever the property lookup gives for this
        // key.
        return getSysProperty("ro.build.version.emui");
    }

    /**
     * getUserId
     *
     * @return ""
     */
    public static String getUserId() {
        return "";
    }

    /**
     * getVersion
     *
     * @param context context
     * @return Version versionName
     */
    public static String getVersion(Context context) {
        // Outcomes: "" for a null context or an unknown package name, the versionName when package
        // info is found, and null when the package manager or the package info is null.
        String version = "";
        if (context == null) {
            return version;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        if (packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                if (packageInfo != null) {
                    return packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(TAG,
                        "PackageManager.NameNotFoundException");
                return version;
            }
        }
        return null;
    }
}
