/*
 * Reads Android system properties, either through reflection on android.os.SystemProperties or
 * through the SystemPropertiesEx wrapper. Each read falls back to a supplied default when the
 * property cannot be read.
 */
package com.huawei.inputmethod.intelligent.util;

import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * System properties util
 *
 */
public class SystemPropertiesUtil {
    private SystemPropertiesUtil() {
    }

    /**
     * Get integer system attributes
     *
     * @param systemProp System attributes key name
     * @param defaultVal Default value
     * @return Property value
     */
    public static int getSystemInt(String systemProp, int defaultVal) {
        int value = defaultVal;
        try {
            // The class is looked up by reflection, and any lookup or call failure is logged and
            // leaves the default value as the result.
            Class spClass = Class.forName("android.os.SystemProperties");
            Method get = spClass.getDeclaredMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver passed to invoke is ignored.
            value = (int) get.invoke(spClass, systemProp, defaultVal);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            Logger.logError("SystemPropertiesUtil", "SystemPropertiesUtil get Error");
            Logger.logDebug("SystemPropertiesUtil", "SystemPropertiesUtil get Error:" + e.getMessage());
        }
        return value;
    }

    static boolean isSpecialUserType() {
        // Reads the property with "1" as its default, so only an explicit value of "3" returns
        // true.
        String sysUserType = SystemPropertiesEx.get("ro.logsystem.usertype", "1");
        return "3".equals(sysUserType);
    }

    public static int getInt(String systemProp, int defaultVal) {
        return getSystemInt(systemProp, defaultVal);
    }
}
