/*
 * Stores typed settings as text in the settings table of settings.db, one row per key, and
 * notifies one optional listener after each successful write. Values go in through putData and
 * come out as strings through getData; getInt and getBoolean parse them and fall back to the
 * caller's default when the row is missing, the database is unavailable or the text does not
 * parse. Every read and write first refreshes the shared database field through prepareReadDb or
 * prepareWriteDb. transferFromSp copies a preference map into the table inside one transaction.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.storage.SettingDbHelper.SettingsColumns;
import com.huawei.inputmethod.intelligent.model.storage.SettingDbHelper.Tables;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.Map;

/**
 * Dao to store setting data.
 */
public class SettingDaoImpl implements SettingDbDao {
    private static final Object lock = new Object();
    private static volatile SettingDaoImpl instance = null;

    /**
     * Stays null if the application instance was null at construction. Both prepare methods retry
     * fetching it.
     */
    private SettingDbHelper dbHelper;
    /**
     * Reassigned by every prepare call. close acts on whichever handle was prepared last.
     */
    private SQLiteDatabase database;
    private OnDataChangedListener listener;

    private SettingDaoImpl() {
        dbHelper = SettingDbHelper.getInstance(ChocolateApp.getInstance());
    }

    /**
     * Get instance of dao.
     *
     * @return dao instance.
     */
    public static SettingDaoImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SettingDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when an open handle was obtained. The first call may create or upgrade the
     * file through the helper.
     */
    private boolean prepareReadDb() {
        if (dbHelper == null) {
            dbHelper = SettingDbHelper.getInstance(ChocolateApp.getInstance());
        }
        if (dbHelper != null) {
            database = dbHelper.getReadableDatabase();
        }
        return database != null && database.isOpen();
    }

    /**
     * Also requires a handle that is not read-only, because putData calls replace on it.
     */
    private boolean prepareWriteDb() {
        if (dbHelper == null) {
            dbHelper = SettingDbHelper.getInstance(ChocolateApp.getInstance());
        }
        if (dbHelper != null) {
            database = dbHelper.getWritableDatabase();
        }
        return database != null && database.isOpen() && !database.isReadOnly();
    }

    /**
     * Close dao resource.
     */
    public void close() {
        // The field is not cleared after closing. The next prepare call asks the helper for a
        // handle again.
        synchronized (lock) {
            if (database != null) {
                database.close();
                Logger.logDebug("SettingDaoImpl", "close setting db");
            }
        }
    }

    /**
     * Check is contains data.
     *
     * @return true:haveData false:noData.
     */
    public boolean hasData() {
        boolean result = false;
        synchronized (lock) {
            if (prepareReadDb()) {
                Cursor cursor = null;
                try {
                    // Selects every row and column only to count them. A single row is enough to
                    // return true.
                    cursor = database.query("settings", null, null, null, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        result = true;
                    }
                } catch (SQLException e) {
                    Logger.logError("SettingDaoImpl", "hasDataIsSettingsDb:SQLException");
                } finally {
                    FileUtil.closeQuietly(cursor);
                }
            }
            return result;
        }
    }

    /**
     * Returns -1 when the database or the key is unavailable, 0 when there is no row or the value
     * fails to parse, and otherwise the stored number. cloud selects which time column is read.
     */
    private long getSettingTime(String keyStr, boolean cloud) {
        if (!prepareReadDb()) {
            Logger.logWarn("SettingDaoImpl", "getSettingTime db is not available");
            return -1L;
        }
        if (TextUtils.isEmpty(keyStr)) {
            Logger.logWarn("SettingDaoImpl", "getSettingTime have no available key");
            return -1L;
        }
        Cursor cursor = null;
        try {
            String time;
            if (cloud) {
                time = SettingsColumns.CLOUD_MODIFY_TIME;
            } else {
                time = SettingsColumns.MODIFY_TIME;
            }
            // setting_key is UNIQUE, so at most one row can match.
            cursor = database.query(true, Tables.SETTINGS, new String[] {time},
                "setting_key=?", new String[] {keyStr}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A NULL stored time makes getString return null, which parseLong rejects with
                // NumberFormatException. That exception is caught, so the method returns 0.
                return Long.parseLong(cursor.getString(0));
            } else {
                return 0;
            }
        } catch (NumberFormatException | SQLException e) {
            Logger.logError("SettingDaoImpl", "getSettingTime:Exception");
            Logger.logDebug("SettingDaoImpl", "getSettingTime:Exception msg:" + e.getMessage());
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * Get a integer setting.
     *
     * @param key        Setting key.
     * @param defaultInt Setting default value.
     * @return setting value.
     */
    public int getInt(String key, int defaultInt) {
        // The default goes through getData as text and is parsed back. For example, a stored "12"
        // gives 12, and a stored "abc" logs an error and returns defaultInt.
        String val = getData(key, defaultInt, "int");
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            Logger.logError("SettingDaoImpl", "getInt:NumberFormatException");
            return defaultInt;
        }
    }

    /**
     * Save a integer setting.
     *
     * @param key setting key.
     * @param val setting value.
     * @return true: save integer successfully. false: save integer failed.
     */
    public boolean putInt(String key, int val) {
        return putData(key, val, "int", false);
    }

    /**
     * Save a boolean setting.
     *
     * @param key setting key.
     * @param val setting value.
     * @return true: save boolean successfully. false: save boolean failed.
     */
    public boolean putBoolean(String key, boolean val) {
        return putData(key, val, "boolean", false);
    }

    /**
     * Get a boolean setting.
     *
     * @param key        Setting key.
     * @param defaultVal Setting default value.
     * @return setting value.
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        String val = getData(key, defaultVal, "boolean");
        // The comparison ignores case, so "TRUE" reads as true. Any other text, such as "1",
        // returns defaultVal.
        if (val.equalsIgnoreCase("true")) {
            return true;
        } else if (val.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultVal;
    }

    private String getData(String keyStr, Object defaultVal, String dataType) {
        if (!prepareReadDb()) {
            Logger.logWarn("SettingDaoImpl", "getData db is not available");
            return String.valueOf(defaultVal);
        }
        if (TextUtils.isEmpty(keyStr)) {
            Logger.logWarn("SettingDaoImpl", "getData have no available key");
            return String.valueOf(defaultVal);
        }
        // The type must match as well as the key. A key written by putInt is therefore invisible
        // to getBoolean, which returns its default.
        String selection = "type=? and setting_key=?";

        Cursor cursor = null;
        try {
            cursor = database.query(true, Tables.SETTINGS, new String[] {SettingsColumns.SETTING_VALUE},
                selection, new String[] {dataType, keyStr}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SQLException e) {
            Logger.logError("SettingDaoImpl", "getData:SQLException");
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        return String.valueOf(defaultVal);
    }

    /**
     * Save a boolean setting as a default value.
     *
     * @param key        Setting key.
     * @param defaultVal Setting default value.
     * @return True if successful.
     */
    public boolean putDefaultBoolean(String key, boolean defaultVal) {
        return putData(key, defaultVal, "boolean", true);
    }

    /**
     * replace deletes any row with the same unique setting_key before inserting, so columns not
     * written here are lost. That is why the cloud time is read back first and copied in.
     * MODIFY_TIME is a fixed 1 for default writes; otherwise it is whole epoch seconds, for
     * example 5,999 ms gives 5.
     */
    private boolean putData(String keyStr, Object value, String dataType, boolean isDefault) {
        if (!prepareWriteDb()) {
            Logger.logWarn("SettingDaoImpl", "putData db is not available");
            return false;
        }
        if (TextUtils.isEmpty(keyStr)) {
            Logger.logWarn("SettingDaoImpl", "putData have no available key");
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(SettingsColumns.TYPE, dataType);
        contentValues.put(SettingsColumns.SETTING_KEY, keyStr);
        contentValues.put(SettingsColumns.SETTING_VALUE, String.valueOf(value));
        // A -1 or 0 from getSettingTime is stored as-is.
        contentValues.put(SettingsColumns.CLOUD_MODIFY_TIME, getSettingTime(keyStr, true));
        contentValues.put(SettingsColumns.MODIFY_TIME, isDefault ? 1 : System.currentTimeMillis() / 1000);
        contentValues.put(SettingsColumns.SOURCE, 0);
        boolean isRight = true;
        // replace returns the new row ID, or -1 when the insert fails; only a positive ID counts
        // as success.
        if (database.replace(Tables.SETTINGS, null, contentValues) <= 0) {
            isRight = false;
        }
        // The listener is called only after a successful write, synchronously on the caller's
        // thread.
        if (isRight && listener != null) {
            listener.onDataChanged(keyStr);
        }
        return isRight;
    }

    /**
     * Transfer data from sp to database.
     *
     * @param spMap sp data need to transfer.
     * @return true if successful.
     */
    public boolean transferFromSp(Map<String, ?> spMap) {
        synchronized (lock) {
            if (!prepareWriteDb()) {
                Logger.logWarn("SettingDaoImpl", "transferFromSpToSqlite db is not available");
                return false;
            }
            Logger.logWarn("SettingDaoImpl", "transferFromSpToSqlite start");
            database.beginTransaction();
            try {
                // A map without edit_py_display_pos still gets that key written as false. This is
                // the same value that SettingDbHelper seeds when upgrading from version 1.
                if (!spMap.keySet().contains("edit_py_display_pos")) {
                    putData("edit_py_display_pos", false, "boolean", false);
                }
                // Only Integer, Long, Boolean and String values are copied. Values of other types
                // are skipped without logging.
                for (Map.Entry<String, ?> entry : spMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof Integer) {
                        putData(key, value, "int", false);
                    } else if (value instanceof Long) {
                        putData(key, value, "long", false);
                    } else if (value instanceof Boolean) {
                        putData(key, value, "boolean", false);
                    } else if (value instanceof String) {
                        putData(key, value, "string", false);
                    }
                }
                // A putData call that returns false does not stop the loop or the commit. Only an
                // SQLException leaves the transaction unmarked, so endTransaction rolls it back.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Logger.logError("SettingDaoImpl", "transferFromSpToSqLite:SQLException");
                // The return inside the catch still runs the finally block. endTransaction then
                // rolls back every row written in this call.
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        }
    }

    /**
     * Set data change listener.
     *
     * @param listener data change listener.
     */
    public void setListener(OnDataChangedListener listener) {
        synchronized (lock) {
            // Holds one listener: setting a new one replaces the old, and passing null stops
            // notifications.
            this.listener = listener;
        }
    }

    /**
     * Listen data change.
     */
    public interface OnDataChangedListener {
        /**
         * Data changed notify.
         *
         * @param key setting key.
         */
        void onDataChanged(String key);
    }

    /**
     * Data type.
     */
    public static final class DataType {
    }
}
