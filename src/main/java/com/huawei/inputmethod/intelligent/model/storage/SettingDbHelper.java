/*
 * Creates settings.db at version 2 with two tables: a settings table keyed by a unique setting_key
 * and a cloud_sync_info table keyed by a unique openId. One lazily built instance is shared.
 * onUpgrade seeds a single default boolean row for files coming from version 1. Column names live
 * in the nested interfaces, which both the CREATE statements and SettingDaoImpl use.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Db helper class to save keyboard setting info.
 */
public class SettingDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this needs a matching branch in onUpgrade. Otherwise existing files move to the new
     * version with no change.
     */
    private static final int DATABASE_VERSION = 2;
    private static final Object instanceLock = new Object();
    private static volatile SettingDbHelper instance;

    private SettingDbHelper(Context context) {
        super(context, "settings.db", null, DATABASE_VERSION);
    }

    /**
     * Get SettingDbHelper instance.
     *
     * @param context Context.
     * @return SettingDbHelper instance.
     */
    public static SettingDbHelper getInstance(Context context) {
        // Returns null for a null context. SettingDaoImpl checks for this and retries on its next
        // prepare call. The first non-null context is kept for the life of the process.
        if (context == null) {
            Logger.logError("SettingDbHelper", "SettingDbHelper getInstance context is null.");
            return null;
        }
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SettingDbHelper(context);
                }
            }
        }
        return instance;
    }

    private void createSettingsTable(SQLiteDatabase db) {
        // The UNIQUE constraint on setting_key is what lets replace in SettingDaoImpl overwrite a
        // key instead of duplicating it. SQLite gives the LONG type name NUMERIC affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SETTINGS + " ("
                + SettingsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SettingsColumns.USER_ID + " TEXT,"
                + SettingsColumns.SETTING_GROUP + " TEXT," + SettingsColumns.TYPE + " TEXT,"
                + SettingsColumns.SETTING_KEY + " TEXT UNIQUE,"
                + SettingsColumns.SETTING_VALUE + " TEXT,"
                + SettingsColumns.MODIFY_TIME + " LONG," + SettingsColumns.CLOUD_MODIFY_TIME + " LONG,"
                + SettingsColumns.SOURCE + " INTEGER);");
    }

    /**
     * CONFLICT_IGNORE keeps any existing row for the key untouched. MODIFY_TIME is 1, the same
     * marker that putDefaultBoolean writes, and the cloud time is left NULL.
     */
    private void insertDefaultSettings(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SettingsColumns.TYPE, "boolean");
        contentValues.put(SettingsColumns.SETTING_KEY, "edit_py_display_pos");
        contentValues.put(SettingsColumns.SETTING_VALUE, String.valueOf(false));
        contentValues.put(SettingsColumns.MODIFY_TIME, 1);
        contentValues.put(SettingsColumns.SOURCE, 0);
        db.insertWithOnConflict(Tables.SETTINGS, null, contentValues,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    private void createCloudSyncInfoTable(SQLiteDatabase db) {
        // New rows start with both push times at -1 and the logged-in flag at 0 unless values are
        // given.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.CLOUD_SYNC_INFO + " ("
                + CloudSyncInfoColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CloudSyncInfoColumns.OPENID + " TEXT UNIQUE,"
                + CloudSyncInfoColumns.DICT_CLIENT_VERSION + " TEXT,"
                + CloudSyncInfoColumns.DICT_PUSH_TIME + " LONG DEFAULT -1,"
                + CloudSyncInfoColumns.SETTING_PUSH_TIME + " LONG DEFAULT -1,"
                + CloudSyncInfoColumns.HWID_LOGINED + " INTEGER DEFAULT 0,"
                + CloudSyncInfoColumns.HWID_NICK_NAME + " TEXT,"
                + CloudSyncInfoColumns.HWID_PHOTO_NAME + " TEXT,"
                + CloudSyncInfoColumns.HWID_PHOTO_URL + " TEXT);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            Logger.logInfo("SettingDbHelper", "onCreate db is null.");
            return;
        }
        // onCreate builds both tables but inserts no default row. Only the upgrade from version 1
        // calls insertDefaultSettings.
        createSettingsTable(db);
        createCloudSyncInfoTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            Logger.logInfo("SettingDbHelper", "onUpgrade db is null.");
            return;
        }
        // Only version 1 is handled. No table definition changes; only the one default row is
        // added.
        if (oldVersion == 1) {
            insertDefaultSettings(db);
        }
    }

    /**
     * Setting table definitions.
     */
    public static final class Tables {
        /**
         * 设置表.
         */
        public static final String SETTINGS = "settings";
        /**
         * 用于保存最后同步的记录时间.
         */
        public static final String CLOUD_SYNC_INFO = "cloud_sync_info";
    }

    /**
     * Cloud sync info table columns.
     */
    public interface CloudSyncInfoColumns extends BaseColumns {
        /**
         * 唯一用户标识.
         */
        String OPENID = "openId";
        /**
         * 云端词库version.
         */
        String DICT_CLIENT_VERSION = "dict_client_version";
        /**
         * 用户词库推送标识.
         */
        String DICT_PUSH_TIME = "dict_push_time";
        /**
         * 用户设置推送标识.
         */
        String SETTING_PUSH_TIME = "setting_push_time";
        /**
         * hwid认证是否成功标识.
         */
        String HWID_LOGINED = "hwid_logined";
        /**
         * hwid返回的用户昵称.
         */
        String HWID_NICK_NAME = "hwid_nick_name";
        /**
         * hwid返回的头像图片名.
         */
        String HWID_PHOTO_NAME = "hwid_photo_name";
        /**
         * hwid返回的头像下载地址.
         */
        String HWID_PHOTO_URL = "hwid_photo_url";
    }

    /**
     * Setting table columns.
     */
    public interface SettingsColumns extends BaseColumns {
        /**
         * 用户id.
         */
        String USER_ID = "user_id";
        /**
         * 设置组的类型.
         */
        String SETTING_GROUP = "setting_group";
        /**
         * 设置项的数据类型.
         */
        String TYPE = "type";
        /**
         * 设置项的 key.
         */
        String SETTING_KEY = "setting_key";
        /**
         * 具体设置项的值.
         */
        String SETTING_VALUE = "setting_value";
        /**
         * 更新时间.
         */
        String MODIFY_TIME = "modify_time";
        /**
         * 云端更新时间：该条词习惯发生变更时，若在导出同步云端之前，不更新。只有导出同步云端之后才更新。
         */
        String CLOUD_MODIFY_TIME = "cloud_modify_time";
        /**
         * 数据的来源.
         */
        String SOURCE = "source";
    }
}
