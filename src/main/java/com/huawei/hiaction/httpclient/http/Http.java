/*
 * Holds process-wide HTTP state: the application context and the HTTP stack that every HttpRequest
 * fetches when it runs. initialize must be called before requests are made; until then
 * getHttpStack returns null and requests get no response. Only the first call with a non-null
 * context takes effect, and later calls return at once.
 */
package com.huawei.hiaction.httpclient.http;

import android.content.Context;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Http
 */
public class Http {
    public static final String TAG = "Http";

    private static Context sApplicationContext;

    private static IHttpStack sHttpStack;

    private static boolean sIsLbHttpInitialized = false;

    private Http() {
    }

    public static String getAppPackageName() {
        if (!isInitialized()) {
            Logger.logWarn(TAG, "You should init LbHttp first!");
            // Returns "" before initialization, so HttpRequest.info shows an empty pkg.
            return "";
        }

        if (sApplicationContext == null) {
            Logger.logInfo(TAG, "getAppPackageName sApplicationContext is null.");
            return "";
        }

        return sApplicationContext.getPackageName();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static IHttpStack getHttpStack() {
        return sHttpStack;
    }

    public static void initialize(Context context) {
        if (sIsLbHttpInitialized) {
            return;
        }

        // A null context leaves the flag false, so a later call can still initialize.
        if (context == null) {
            return;
        }

        // Keeps the application context rather than the one passed in, so a short-lived context
        // such as an Activity is not retained.
        sApplicationContext = context.getApplicationContext();

        sHttpStack = new OkHttp3Stack();

        sIsLbHttpInitialized = true;
    }

    private static boolean isInitialized() {
        return sIsLbHttpInitialized;
    }

}
