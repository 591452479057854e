/*
 * Supplies the identifiers that DeviceTokenGenerator combines: the calling user id and a device
 * id, both read by reflection, and a random install UUID that is generated once and kept through
 * MiscPref. Reflection failures are logged and turned into fallback values rather than thrown, so
 * callers must check for -1 or null.
 */
package com.huawei.hiaction.httpclient.util;

import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

/**
 * commonUtil
 *
 */

public class CommonUtil {
    /**
     * TAG
     */
    private static final String TAG = "CommonUtil";

    /**
     * Cache for getUdid; it is set only when the lookup returns a String, so a failed lookup
     * leaves it null and is retried on the next call.
     */
    private static String sUdid = null;

    /**
     * Construction Method
     */
    private CommonUtil() {
    }

    /**
     * getCurrentUserId
     *
     * @return int : userId
     */
    public static int getCurrentUserId() {
        int result;
        try {
            // getCallingUserId is a hidden static method, so it is looked up by reflection and
            // invoked with a null receiver; any caught failure gives -1, which
            // DeviceTokenGenerator rejects as illegal.
            Method method = UserHandle.class.getDeclaredMethod("getCallingUserId");
            result = (Integer) method.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.logError(TAG, "getCurrentUId Exception.");
            Logger.logDebug(TAG, "getCurrentUId Exception :" + e.getMessage());
            /* get the default userId when call getCurrentUId exception */
            result = -1;
        }
        return result;
    }

    /**
     * Description: query udid by BuildEx class.
     *
     * @return udid
     */
    public static String getUdid() {
        if (!TextUtils.isEmpty(sUdid)) {
            return sUdid;
        }
        try {
            Class<?> buildExt = Class.forName("com.huawei.android.os.BuildEx");
            Object result = buildExt.getDeclaredMethod("getUDID").invoke(buildExt);
            if (result instanceof String) {
                sUdid = (String) result;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Logger.logError(TAG, "getUdid Exception.");
            Logger.logDebug(TAG, "getUdid Exception : " + e.getMessage());
        }
        return sUdid;
    }

    /**
     * getUuid
     *
     * @return String : uuid
     */
    public static String getUuid() {
        String result = MiscPref.getInstance().getUuid();
        // The stored value wins; a new random UUID is created and saved only when nothing, or an
        // empty string, is stored.
        if (TextUtils.isEmpty(result)) {
            result = UUID.randomUUID().toString();
            Logger.logDebug(TAG, String.format(Locale.ROOT,
                    "getUuid generate uuid : %s", result));
            MiscPref.getInstance().setUuid(result);
        }
        return result;
    }
}
