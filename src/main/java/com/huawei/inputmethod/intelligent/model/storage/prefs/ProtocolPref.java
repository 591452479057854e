/*
 * Persists the user's protocol choices in INPUTMETHOD_PROTOCOL through a lazily built singleton:
 * protocol version, privacy agreement flag, improvement-plan flag and a JSON record of the privacy
 * decision. The version is cached in a field at construction with default 91000 and kept in step
 * by its setter, while the rest is read from the file per call. The agreement flag and the JSON
 * record are separate keys, and setting one leaves the other unchanged.
 */
package com.huawei.inputmethod.intelligent.model.storage.prefs;

import com.huawei.inputmethod.intelligent.model.bean.Record;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.TimeUtil;

import java.util.Date;
import java.util.Locale;

/**
 * 存储隐私声明、用户体验改进等数据的SharedPreferences工具类.
 */
public class ProtocolPref extends BasePreference {
    private static final Object INSTANCE_LOCK = new Object();
    private static volatile ProtocolPref sInstance = null;
    private int mProtocolVersion;

    private ProtocolPref() {
        super("INPUTMETHOD_PROTOCOL");
        mProtocolVersion =
                getInt("user_protocol_version", 91000);
    }

    /**
     * getInstance
     *
     * @return ProtocolPref
     */
    public static ProtocolPref getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new ProtocolPref();
                }
            }
        }
        return sInstance;
    }

    public void setProtocolVersion(int version) {
        mProtocolVersion = version;
        putInt("user_protocol_version", version);
    }

    public void setPrivacyProtocolInfo(boolean info) {
        // Stores a JSON Record holding the key, the current date formatted with Locale.CHINA, the
        // app version name and the choice.
        putString("ime_privacy_protocol_info",
                buildRecordJson("ime_privacy_protocol_info", info));
    }

    public void setImprovementPlan(boolean improvementPlan) {
        putBoolean("improvement_plan", improvementPlan);
    }

    public int getProtocolVersion() {
        return mProtocolVersion;
    }

    public boolean isPrivacyProtocolAgreed() {
        return getBoolean("ime_privacy_protocol", false);
    }

    public boolean isImprovementPlan() {
        return getBoolean("improvement_plan", false);
    }

    private String buildRecordJson(String key, boolean value) {
        Record record = new Record(key, TimeUtil.formatDate(new Date(), Locale.CHINA),
                CommonUtils.getVersionName(), value);
        return GsonUtil.toJson(record);
    }

    public String getPrivacyProtocolInfo() {
        return getString("ime_privacy_protocol_info", null);
    }

    public void setPrivacyProtocolAgreed(boolean value) {
        putBoolean("ime_privacy_protocol", value);
    }

    public Record getPrivacyRecord() {
        String record = getPrivacyProtocolInfo();
        // When nothing is stored, returns a fresh Record with no date and false rather than null.
        return record == null
                ? new Record("ime_privacy_protocol_info", null,
                CommonUtils.getVersionName(), false)
                : GsonUtil.toBean(record, Record.class);
    }
}
