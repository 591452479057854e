/*
 * Routes setting changes from two sources, the settings database listener and shared-preference
 * changes, to a single SettingsChangeProcessor according to the key. register must run before any
 * change arrives, and unregister detaches both sources. Until setProcessor receives a non-null
 * processor, every change is dropped.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import android.content.SharedPreferences;

import com.huawei.inputmethod.intelligent.LanguageSwitcher;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Settings change observer.
 */
public class SettingsChangeObserver
    implements SettingDaoImpl.OnDataChangedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Object lock = new Object();
    private static volatile SettingsChangeObserver instance = null;

    /**
     * Null until setProcessor is called. While it is null, onSettingChanged returns without
     * acting.
     */
    private SettingsChangeProcessor processor = null;

    /**
     * Get singleton instance.
     *
     * @return SettingsChangeObserver instance.
     */
    public static SettingsChangeObserver getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SettingsChangeObserver();
                }
            }
        }
        return instance;
    }

    /**
     * Unregister settings change listener.
     */
    public void unregister() {
        Settings.getInstance().clearListener();
        KeyboardStatePref.getInstance().unregisterListener(this);
    }

    /**
     * Register settings change listener.
     */
    public void register() {
        Settings.getInstance().setListener(this);
        KeyboardStatePref.getInstance().registerListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        onSettingChanged(key);
    }

    /**
     * Set processor responsible for settings change.
     *
     * @param processor settings change processor.
     */
    public void setProcessor(SettingsChangeProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onDataChanged(String key) {
        onSettingChanged(key);
    }

    private void onSettingChanged(String key) {
        if (processor == null) {
            return;
        }

        // Three keys are recognized. cloud_candidate is the only one passed on with its key, and
        // any other key is only logged.
        if ("selected_languages".equals(key)) {
            processor.reloadLanguages();
        } else if ("auto_cap".equals(key)) {
            processor.onAutoCapChanged();
        } else if ("cloud_candidate".equals(key)) {
            processor.onCloudCandidateChanged(key);
        } else {
            Logger.logDebug("SettingsChangeObserver", "onDataChange unexpected key.");
        }
    }

    /**
     * Settings change processor.
     */
    public abstract static class SettingsChangeProcessor {
        /**
         * Package-private, so subclasses outside this package cannot override it and always get
         * the language list refresh.
         */
        void reloadLanguages() {
            LanguageSwitcher.getInstance().refreshLocaleList();
        }

        protected abstract void onAutoCapChanged();

        protected abstract void onCloudCandidateChanged(String key);
    }
}
