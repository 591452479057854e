/*
 * Wraps one private SharedPreferences file, named by Contants.SP.SP_FILE_NAME, that holds string
 * values plus the stored server IP and the time it was last set. Every method fetches the
 * preferences through the Application held by AppContext, so AppContext.setApplication has to run
 * before any call here. Reads fall back to the empty default string or 0 when the preferences
 * object is null, and writes go through commit.
 */
package com.huawei.dnsbackup.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.dnsbackup.system.context.AppContext;
import com.huawei.dnsbackup.system.context.Contants;

/**
 * share preference data store
 *
 */
public final class SharePreferenceStorage implements SharePreferenceKey{

    /**
     * Lazily created by getInstance and holding no other state, so each call reads the preferences
     * file again.
     */
    private static SharePreferenceStorage instance;

    private SharePreferenceStorage() {
    }

    /**
     * get instance
     * @return SharePreferenceStorage
     */
    public synchronized static SharePreferenceStorage getInstance() {
        // getInstance is synchronized, so two threads calling it at once cannot each create their
        // own instance.
        if (instance == null) {
            instance = new SharePreferenceStorage();
        }
        return instance;
    }

    /**
     * get data from share preference by key
     * @param key String
     * @return String value
     */
    public String getValue(String key) {
        // Requires AppContext to already hold an Application; the null check below covers only the
        // returned preferences object.
        SharedPreferences sharedPreferences =
                AppContext.getInstance().getApplication().getSharedPreferences(Contants.SP.SP_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Returns the empty string when the key was never stored, so a missing key and a
            // stored empty value look the same to the caller.
            return sharedPreferences.getString(key, Contants.SP.SP_DEFAULT_VALUE);
        }
        return Contants.SP.SP_DEFAULT_VALUE;
    }

    /**
     * get server ip
     * @return server ip
     */
    public String getServerIp() {

        SharedPreferences sharedPreferences =
                AppContext.getInstance().getApplication().getSharedPreferences(Contants.SP.SP_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // HttpsRequest reads this before building an IP-based URL and treats an empty result
            // as no known server.
            return sharedPreferences.getString(SharePreferenceKey.SERVER_IP, Contants.SP.SP_DEFAULT_VALUE);
        }
        return Contants.SP.SP_DEFAULT_VALUE;
    }

    /**
     * set server ip
     * @param value String
     */
    public void setServerIp(String value) {

        SharedPreferences sharedPreferences =
                AppContext.getInstance().getApplication().getSharedPreferences(Contants.SP.SP_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // commit writes synchronously on the calling thread; its boolean result is not
            // checked.
            sharedPreferences.edit().putString(SharePreferenceKey.SERVER_IP, value).commit();
        }
    }

    /**
     * put data to share preference
     * @param key String
     * @param value String
     */
    public void putValue(String key, String value) {
        SharedPreferences sharedPreferences =
                AppContext.getInstance().getApplication().getSharedPreferences(Contants.SP.SP_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, value).commit();
        }
    }

    /**
     * get server ip updated time
     * @return mills
     */
    public long getServerIpTime() {

        SharedPreferences sharedPreferences =
                AppContext.getInstance().getApplication().getSharedPreferences(Contants.SP.SP_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // 0 means never set; refreshServerIp stores System.currentTimeMillis here, in epoch
            // milliseconds.
            return sharedPreferences.getLong(SharePreferenceKey.SERVER_IP_TIME, 0L);
        }
        return 0L;
    }

    /**
     * set server ip updated time
     * @param value long
     */
    public void setServerIpTime(long value) {

        SharedPreferences sharedPreferences =
                AppContext.getInstance().getApplication().getSharedPreferences(Contants.SP.SP_FILE_NAME,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Written right after setServerIp in HttpsRequest.refreshServerIp, as a second,
            // separate commit.
            sharedPreferences.edit().putLong(SharePreferenceKey.SERVER_IP_TIME, value).commit();
        }
    }
}
