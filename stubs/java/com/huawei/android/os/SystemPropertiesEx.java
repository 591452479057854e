// Stand-in for the EMUI framework's com.huawei.android.os.SystemPropertiesEx: reads the platform's system properties.
package com.huawei.android.os;

import android.os.SystemProperties;

public class SystemPropertiesEx {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
