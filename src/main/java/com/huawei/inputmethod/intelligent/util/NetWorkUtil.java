/*
 * Answers connectivity questions from the active network reported by the ConnectivityManager of
 * the ChocolateApp singleton. Each method looks only at that one active network. The mobile and
 * Wi-Fi checks require its type to match and then return its isAvailable() result, while
 * isNetworkAvailable accepts any type.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.inputmethod.intelligent.ChocolateApp;

/**
 * Network util
 *
 */
public class NetWorkUtil {
    private NetWorkUtil() {
    }

    /**
     * Judge whether mobile network is connected
     *
     * @return true connected ,return false, failed to connect
     */
    public static boolean isMobileConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChocolateApp.getInstance().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network yields false in every method.
        if (connectivityManager != null) {
            NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
            // With Wi-Fi active this returns false even if mobile data is also up, because only
            // the active network is inspected.
            if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return networkINfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * judge network is available
     *
     * @return boolean
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChocolateApp.getInstance().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
            if (networkINfo != null) {
                return networkINfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * judge wifi is connected
     *
     * @return boolean
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChocolateApp.getInstance().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
            // Returns isAvailable(), so a matching type alone is not enough; an unavailable Wi-Fi
            // network gives false.
            if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return networkINfo.isAvailable();
            }
        }
        return false;
    }

}
