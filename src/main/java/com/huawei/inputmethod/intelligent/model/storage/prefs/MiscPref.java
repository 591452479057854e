/*
 * Holds miscellaneous persisted values in INPUTMETHOD_MISC through a lazily built singleton:
 * dictionary version, update-check timestamps and version, language, UUID and an agreement flag.
 * Only the first-display flag is cached in a field, loaded at construction with default true;
 * everything else is read from the file per call. The class is marked ClearablePreference, and its
 * clearing method removes only the contact update time.
 */
package com.huawei.inputmethod.intelligent.model.storage.prefs;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 其它存储SharedPreferences数据工具类.
 */
public class MiscPref extends BasePreference implements ClearablePreference {
    private static final Object INSTANCE_LOCK = new Object();
    private static volatile MiscPref sInstance = null;
    private boolean mSkbFirstDisplay;

    private MiscPref() {
        super("INPUTMETHOD_MISC");
        // Defaults to true, so a first display is reported until a value is stored.
        mSkbFirstDisplay = getBoolean("skb_first_display", true);
    }

    /**
     * getInstance
     *
     * @return MiscPref
     */
    public static MiscPref getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new MiscPref();
                }
            }
        }
        return sInstance;
    }

    public void clearContactLastUpdateTime() {
        // Removes the key with commit, so the removal is on disk when this returns.
        removeKeys(Arrays.asList("contact_last_update_time"));
    }

    public int getCoreDictVersion() {
        // -1 when no version was stored.
        return getInt("core_dict_version", -1);
    }

    public void setCoreDictVersion(int version) {
        putInt("core_dict_version", version);
    }

    public boolean isNeedLoadAfterChangeLang() {
        return getBoolean("is_need_load_after_change_lang", false);
    }

    public void setNeedLoadAfterChangeLang(boolean isNeeded) {
        putBoolean("is_need_load_after_change_lang", isNeeded);
    }

    public boolean isSkbFirstDisplay() {
        return mSkbFirstDisplay;
    }

    public void setSkbFirstDisplay(boolean skbFirstDisplay) {
        mSkbFirstDisplay = skbFirstDisplay;
        putBoolean("skb_first_display", skbFirstDisplay);
    }

    public void setUuid(String uuid) {
        // An empty or null uuid is ignored, keeping any stored value.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        putString("uuid", uuid);
    }

    public String getUuid() {
        // null when no uuid was stored.
        return getString("uuid", null);
    }

    public long getRemindUpdateTimestamp() {
        // Goes through getPrefs directly, so it throws if the prefs failed to open, unlike
        // getLong.
        return getPrefs().getLong("remind_update_timestamp", 0);
    }

    public void setRemindUpdateTimestamp(long remindUpdateTimestamp) {
        putLong("remind_update_timestamp", remindUpdateTimestamp);
    }

    public long getCheckUpdateTimestamp() {
        // Reads through getPrefs like getRemindUpdateTimestamp; 0 when unset.
        return getPrefs().getLong("check_update_timestamp", 0);
    }

    public void setCheckUpdateTimestamp(long checkUpdateTimestamp) {
        putLong("check_update_timestamp", checkUpdateTimestamp);
    }

    public int getCheckUpdateVersion() {
        return getPrefs().getInt("check_update_version", 0);
    }

    public void setCheckUpdateVersion(int checkUpdateVersion) {
        putInt("check_update_version", checkUpdateVersion);
    }

    public boolean hasAgreedGotoThirdPartyApp() {
        return getBoolean("has_agreed_goto_3rd_party_app", false);
    }

    public void setAgreedGotoThirdPartyApp(boolean hasAgreed) {
        putBoolean("has_agreed_goto_3rd_party_app", hasAgreed);
    }

    public String getLastLanguage() {
        // Defaults to "zh" when no language was stored.
        return getString("last_language", "zh");
    }

    public void setLastLanguage(String lastLanguage) {
        putString("last_language", lastLanguage);
    }

    /**
     * Whether a reminder about the user protocol is still to be shown.
     */
    public void setProtocolRemindPending(boolean pending) {
        putBoolean("protocol_remind_pending", pending);
    }
}
