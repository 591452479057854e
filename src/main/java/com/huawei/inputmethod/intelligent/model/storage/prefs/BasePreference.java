/*
 * Wraps one named SharedPreferences file, opened in private mode through the application instance,
 * with typed getters and putters. Subclasses pass their file name and add key-specific accessors.
 * The typed read and write helpers each check the held preferences object first, so when it is
 * null reads return a fallback and writes do nothing. Most writes go through apply and a few
 * through commit.
 */
package com.huawei.inputmethod.intelligent.model.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.List;

/**
 * 存储SharedPreferences数据的工具类.
 */
public class BasePreference {
    private static final String TAG = "BasePreference";
    private SharedPreferences mPrefs;

    /**
     * pref BasePreference
     *
     * @param pref pref
     */
    public BasePreference(String pref) {
        // Delegates with Context.MODE_PRIVATE, so the file is readable only by this app.
        this(pref, Context.MODE_PRIVATE);
    }

    private BasePreference(String pref, int mode) {
        mPrefs = ChocolateApp.getInstance().getSharedPreferences(pref, mode);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return mPrefs != null && this.mPrefs.getBoolean(key, defValue);
    }

    void putBoolean(String key, boolean z) {
        if (mPrefs == null) {
            return;
        }
        Editor editor = this.mPrefs.edit();
        editor.putBoolean(key, z);
        // apply updates the in-memory values at once and persists to disk in the background, so a
        // later get in this process already sees the value.
        editor.apply();
    }

    public void putInt(String key, int z) {
        if (key == null) {
            return;
        }
        if (mPrefs == null) {
            return;
        }
        Editor editor = this.mPrefs.edit();
        editor.putInt(key, z);
        editor.apply();
    }

    public void putLong(String key, long z) {
        if (key == null) {
            return;
        }
        if (mPrefs == null) {
            return;
        }
        Editor editor = this.mPrefs.edit();
        editor.putLong(key, z);
        editor.apply();
    }

    protected int getInt(String key, int defValue) {
        if (this.mPrefs != null) {
            return this.mPrefs.getInt(key, defValue);
        }
        Logger.logInfo(TAG, "getInt mPrefs is null.");
        return defValue;
    }

    protected String getString(String key, String defValue) {
        if (this.mPrefs != null) {
            return this.mPrefs.getString(key, defValue);
        }
        Logger.logInfo(TAG, "getBoolean mPrefs is null.");
        return defValue;
    }

    protected long getLong(String key, long defValue) {
        if (this.mPrefs != null) {
            return this.mPrefs.getLong(key, defValue);
        }
        Logger.logInfo(TAG, "getLong mPrefs is null.");
        return defValue;
    }

    protected boolean containsKey(String key) {
        return this.mPrefs != null && this.mPrefs.contains(key);
    }

    void putString(String key, String z) {
        if (mPrefs == null) {
            return;
        }
        Editor editor = this.mPrefs.edit();
        editor.putString(key, z);
        editor.apply();
    }

    void putStringCommit(String key, String z) {
        if (mPrefs == null) {
            return;
        }
        Editor editor = this.mPrefs.edit();
        editor.putString(key, z);
        // commit writes synchronously and returns only after the disk write, so the value is
        // stored when this returns.
        editor.commit();
    }

    protected void removeKeys(List<String> keyList) {
        if (mPrefs == null) {
            return;
        }
        Editor edit = this.mPrefs.edit();
        // All keys are removed in one edit and committed together.
        for (String key : keyList) {
            edit.remove(key);
        }
        edit.commit();

    }

    /**
     * Returns the held object without a check; callers that use it directly must handle null
     * themselves.
     */
    public SharedPreferences getPrefs() {
        return mPrefs;
    }

    /**
     * listener OnSharedPreferenceChangeListener
     *
     * @param listener listener
     */
    public void registerListener(OnSharedPreferenceChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mPrefs != null) {
            mPrefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public void unregisterListener(OnSharedPreferenceChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mPrefs != null) {
            mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
}
