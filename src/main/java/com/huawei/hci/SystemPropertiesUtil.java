/*
 * Reads a system property by reflection on a vendor class, so this code neither links against that
 * class nor fails when it is absent. getSystemProperty falls back to the default on any listed
 * reflection failure. isHuaweiDebugOn compares the result with "1" for the debug property that
 * HCILog checks at load time.
 */
package com.huawei.hci;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Huawei SystemProperties Wrapper class.
 * <p>
 * This class is used to avoid invoking SystemProperties directly,
 * the function is reached by reflection.
 */
public class SystemPropertiesUtil {

    private SystemPropertiesUtil() {

    }
    private static String getSystemProperty(String key, String defValue) {
        try {
            Class<?> systemPropertiesClass = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method method = systemPropertiesClass.getDeclaredMethod("get", String.class,String.class);
            // Creates an instance through the class's no-argument constructor to serve as the
            // receiver, then calls get(key, defValue) on it.
            String strValue = (String) method.invoke(systemPropertiesClass.newInstance(), key, defValue);
            // A null or empty result falls through to defValue, so an empty property reads the
            // same as an unset one.
            if(!TextUtils.isEmpty(strValue)){return strValue;}

        } catch (InstantiationException|InvocationTargetException|NoSuchMethodException|IllegalAccessException|ClassNotFoundException ignored){
        }
        return defValue;
    }

    static boolean isHuaweiDebugOn() {
        final String KEY_DEBUG_ON = "persist.sys.huawei.debug.on";
        final String DEBUG_ON = "1";
        // The default "0" means a missing class or unset property counts as debug off.
        return DEBUG_ON.equals(getSystemProperty(KEY_DEBUG_ON, "0"));
    }

}
