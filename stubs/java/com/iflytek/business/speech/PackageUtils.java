// Stand-in for the iFlytek speech SDK's com.iflytek.business.speech.PackageUtils: holds the app and user ids the
// recogniser sessions report.
package com.iflytek.business.speech;

import android.content.Context;

public class PackageUtils {
    private static PackageUtils instance;
    private volatile String appid;
    private volatile String usrid;

    private PackageUtils() {
    }

    public static synchronized PackageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }

    public void setUsrid(String usrid) {
        this.usrid = usrid;
    }

    public String getUsrid() {
        return usrid;
    }
}
