/*
 * Stores two timestamps, a daily and a weekly one, as longs in the REPORT_TIME file through a
 * lazily built singleton; both read back as 0 until set.
 */
package com.huawei.inputmethod.intelligent.model.storage.prefs;

/**
 * 存储日报周报数据的SharedPreferences工具类.
 */
public class ReportPref extends BasePreference {
    private static final Object INSTANCE_LOCK = new Object();
    private static volatile ReportPref sInstance = null;

    private ReportPref() {
        super("REPORT_TIME");
    }

    /**
     * getInstance
     *
     * @return ReportPref
     */
    public static ReportPref getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new ReportPref();
                }
            }
        }
        return sInstance;
    }

    public void setDayTime(long dayTime) {
        putLong("day_time", dayTime);
    }

    public long getDayTime() {
        return getLong("day_time", 0L);
    }

    public long getWeekTime() {
        return getLong("week_time", 0L);
    }

    public void setWeekTime(long weekTime) {
        putLong("week_time", weekTime);
    }
}
