/*
 * Reads Android system properties by reflecting on the hidden android.os.SystemProperties class,
 * which the public SDK does not expose. Both lookups first resolve the class and the method, then
 * invoke it statically. The caught reflection failures are logged and the caller's default is
 * returned. LogUtil calls these methods from its static field initialisers.
 */
package com.huawei.dnsbackup.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * system properties
 *
 */
public class SysPropUtils {

    /**
     * get system properties
     *
     * @param key          property key
     * @param defaultValue default value
     * @return value of system property
     */
    public static String getSystemProperty(String key, String defaultValue) {
        // Stays null when the class lookup fails, and then the method != null check below skips
        // the invoke.
        Class<?> systemPropertyClz = null;
        Method method = null;
        try {
            // get class
            systemPropertyClz = Class.forName("android.os.SystemProperties");
            // get method
            method = systemPropertyClz.getDeclaredMethod("get", String.class, String.class);
        } catch (ClassNotFoundException e) {
            logException(e, "SysPropUtils");
        } catch (NoSuchMethodException e) {
            logException(e, "SysPropUtils");
        }
        if (method != null) {
            try {
                // invoke
                Object systemPropertyObj = method.invoke(systemPropertyClz, key, defaultValue);
                // The hidden get returns the given default when the property is unset, so an unset
                // key also yields defaultValue.
                return (String) systemPropertyObj;
            } catch (IllegalAccessException e) {
                logException(e, "SysPropUtils");
            } catch (IllegalArgumentException e) {
                logException(e, "SysPropUtils");
            } catch (InvocationTargetException e) {
                logException(e, "SysPropUtils");
            }
        }
        return defaultValue;
    }

    /**
     * get boolean from system properties
     *
     * @param key          property key
     * @param defaultValue default boolean value
     * @return value of system properties
     */
    public static boolean getSystemBoolean(String key, boolean defaultValue) {
        Class<?> systemPropertyClz = null;
        Method method = null;
        try {
            // get class
            systemPropertyClz = Class.forName("android.os.SystemProperties");
            // get method
            method = systemPropertyClz.getDeclaredMethod("getBoolean", String.class, boolean.class);
        } catch (ClassNotFoundException e) {
            logException(e, "SysPropUtils");
        } catch (NoSuchMethodException e) {
            logException(e, "SysPropUtils");
        }
        if (method != null) {
            try {
                // invoke
                Object systemPropertyValue = method.invoke(systemPropertyClz, key, defaultValue);
                return (Boolean) systemPropertyValue;
            } catch (IllegalAccessException e) {
                logException(e, "SysPropUtils");
            } catch (IllegalArgumentException e) {
                logException(e, "SysPropUtils");
            } catch (InvocationTargetException e) {
                logException(e, "SysPropUtils");
            }
        }
        return defaultValue;
    }

    private static void logException(Exception e, String tagName) {
        // Exceptions without a message are not logged at all.
        if (e != null && e.getMessage() != null) {
        	LogUtil.logError(tagName, e.getMessage());
        }
    }
}
