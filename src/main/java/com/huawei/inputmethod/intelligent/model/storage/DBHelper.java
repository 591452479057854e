package com.huawei.inputmethod.intelligent.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.Map;

/**
 * a database manager
 *
 */
public final class DBHelper extends SQLiteOpenHelper {
    // local DB file name
    private static final String DATABASE_NAME = "LbInputMethod.db";

    // database version 10
    private static final int DATABASE_VERSION_V_10 = 10;

    // database version 11
    private static final int DATABASE_VERSION_V_11 = 11;

    // current database version
    private static final int DATABASE_VERSION = DATABASE_VERSION_V_10;

    /**
     * This column is not ASCII, so every statement built from these constants must keep using the
     * constant rather than a literal.
     */
    private static final String[] USE_FREQUENCY_PROJECTION = new String[] {UserSelectInfo.USE_FREQUENCY};

    private static final String[] CLOUD_QUERY_DATA_AND_FREQUENCY_PROJECTION
            = new String[] {UserSelectInfo.CLOUD_QUERY_DATA, UserSelectInfo.USE_FREQUENCY};

    /**
     * This is built lazily with double-checked locking; volatile keeps a half-built instance from
     * being seen.
     */
    private static volatile DBHelper instance = null;

    // writable database
    private SQLiteDatabase database = openWritableDatabase();

    /**
     * constructor
     *
     * @param context context
     * @param name name
     * @param factory factory
     * @param version version
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * get instance
     *
     * @param context context
     * @return instance
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not hold an
                    // Activity.
                    instance = new DBHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }

    /**
     * check the database is able to use
     *
     * @return true if database is able to use, else false
     */
    private synchronized boolean isDatabaseEnable() {
        // openWritableDatabase assigns this.database itself, so the field is checked again after
        // the call.
        if (this.database == null) {
            Logger.error("DBHelper", "isDatabaseEnable, null = mDb");
            openWritableDatabase();
            if (this.database == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * open a Writable Database
     *
     * @return a Writable Database
     */
    private synchronized SQLiteDatabase openWritableDatabase() {
        // A closed or read-only handle is replaced. getWritableDatabase may throw if the database
        // cannot be opened.
        if ((this.database == null) || !this.database.isOpen() || this.database.isReadOnly()) {
            this.database = getWritableDatabase();
        }
        return this.database;
    }

    /**
     * check the Writable Database is available
     *
     * @return true if the Writable Database is available, else false
     */
    private synchronized boolean isWritableDbAvailable() {
        // This returns the state before the reopen attempt, so a call that had to reopen still
        // reports false and the caller skips its work this time.
        boolean isWritableDb = false;
        if ((this.database == null) || !this.database.isOpen()) {
            Logger.warn("DBHelper", "isWritableDbAvailable(), db is null or not open!");
        } else {
            if (this.database.isReadOnly()) {
                Logger.debug("DBHelper", "isWritableDbAvailable(), db is read only");
            } else {
                isWritableDb = true;
                Logger.debug("DBHelper", "isWritableDbAvailable(), db is writable");
            }
        }
        // try open writable
        if (!isWritableDb) {
            // try close then open
            openWritableDatabase();
        }
        return isWritableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("DBHelper", "enter DBHelper onCreate(), db version:" + db.getVersion());
        // create table "UserSelectInfo"
        db.execSQL("CREATE TABLE " + UserSelectInfo.TABLE_NAME + " ("
                + UserSelectInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserSelectInfo.KEYBOARD_INPUT_INFO + " TEXT  NOT NULL, "
                + UserSelectInfo.PACKAGE + " TEXT  NOT NULL, "
                + UserSelectInfo.KEYPAD_TYPE + " INTEGER DEFAULT 0, "
                + UserSelectInfo.CLOUD_QUERY_DATA + " TEXT DEFAULT '', "
                + UserSelectInfo.USE_FREQUENCY + " INTEGER DEFAULT 0)");

        Logger.debug("DBHelper", "exit DBHelper onCreate");
    }

    /**
     * save user's selection info to database, and modify the info if repeat.
     *
     * @param inputInfo - user's input info
     * @param cloudQueryData - cloud query data
     * @param keypadType - indicate the keyboard type when select candidates.
     * @param usageCount - current usage count
     * @return - the new usage count, or 4 if the database is not writable
     */
    public synchronized int saveUserSelectInfo(final String inputInfo, String cloudQueryData, final int keypadType,
                                               int usageCount) {
        // jump out if db is not writable
        if (!isWritableDbAvailable()) {
            // 4 is above the deletion threshold of 3, so callers treat an unwritable database like
            // a spent entry.
            return 4;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(UserSelectInfo.TABLE_NAME, USE_FREQUENCY_PROJECTION,
                    UserSelectInfo.KEYBOARD_INPUT_INFO + " = ? " + " AND " + UserSelectInfo.CLOUD_QUERY_DATA + " = ? ",
                    new String[] {inputInfo, cloudQueryData}, null, null, null);
            // From here on, usageCount holds the count after this selection, or the caller's value
            // when no row matches.
            usageCount = computeUsageCount(usageCount, cursor);
            // Reaching 3 deletes the row instead of storing it, so stored counts stay at 0 to 2,
            // or at -1.
            if (usageCount >= 3) {
                // delete the item once its count reaches three
                int rows = database.delete(UserSelectInfo.TABLE_NAME, UserSelectInfo.KEYBOARD_INPUT_INFO
                                + " = ? " + " AND " + UserSelectInfo.CLOUD_QUERY_DATA + " = ? ",
                                new String[] {inputInfo, cloudQueryData});
                Logger.debug("DBHelper", "delete rows = " + rows);
            } else {
                upsertUserSelectInfo(inputInfo, cloudQueryData, keypadType,  cursor, usageCount);
            }
        } catch (SQLException e) {
            Logger.error("DBHelper", "saveUserSelectInfo Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When a SQLException occurs, this returns whatever count was computed before the failure.
        return usageCount;
    }

    /**
     * update or insert client information
     * @param inputInfo input info
     * @param cloudQueryData cloud query data
     * @param keypadType keypad type
     * @param cursor cursor of data base
     * @param usageCount usage count
     */
    private void upsertUserSelectInfo(String inputInfo, String cloudQueryData, int keypadType,  Cursor cursor, int usageCount) {
        ContentValues values = buildContentValues(inputInfo, cloudQueryData, keypadType, usageCount);
        // Insert when no row matches input and cloud data; otherwise update every matching row.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            // insert
            long rowId = database.insert(UserSelectInfo.TABLE_NAME, null, values);
            Logger.debug("DBHelper", "insert rowId = " + rowId);
            // Past 2000 rows, the 100 oldest are removed in the background. The table can briefly
            // go over the limit, and each insert past the limit queues another trim.
            if (countRows(UserSelectInfo.TABLE_NAME) >= 2000) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        trimOldRecords();
                    }
                });
            }
        } else {
            // modify table
            int rows = database.update(UserSelectInfo.TABLE_NAME, values, UserSelectInfo.KEYBOARD_INPUT_INFO
                            + " = ? " + " AND " + UserSelectInfo.CLOUD_QUERY_DATA + " = ? ",
                    new String[] {inputInfo, cloudQueryData});
            Logger.debug("DBHelper", "update rows = " + rows);
        }
    }

    /**
     * build content values
     * @param inputInfo input info
     * @param cloudQueryData cloud query data
     * @param keypadType keypad type
     * @param usageCount usage count
     * @return db values
     */
    @NonNull
    private ContentValues buildContentValues(String inputInfo, String cloudQueryData, int keypadType, int usageCount) {
        ContentValues values = new ContentValues();
        values.put(UserSelectInfo.KEYBOARD_INPUT_INFO, inputInfo);
        values.put(UserSelectInfo.CLOUD_QUERY_DATA, cloudQueryData);
        values.put(UserSelectInfo.USE_FREQUENCY, usageCount);
        // The package column is NOT NULL, so a null package name makes the insert or update fail
        // with a SQLException.
        values.put(UserSelectInfo.PACKAGE, getTargetPackage());
        values.put(UserSelectInfo.KEYPAD_TYPE, keypadType);
        return values;
    }

    /**
     * compute new usage count
     * @param usageCount usage count
     * @param cursor cursor of db
     * @return user count
     */
    private int computeUsageCount(int usageCount, Cursor cursor) {
        if ((cursor != null) && (cursor.getCount() != 0)) {
            // if the item exists, increase its stored count unless usageCount is -1
            int unSelectTime;
            // Only the first matching row's count is used.
            cursor.moveToNext();
            unSelectTime = cursor.getInt(cursor.getColumnIndex(UserSelectInfo.USE_FREQUENCY));
            // Negative stored counts are clamped to 0 before the increment.
            if (unSelectTime < 0) {
                unSelectTime = 0;
            }
            // -1 is a sentinel that overrides the stored count. For example, stored 1 with a
            // caller value of 5 gives 2, while a caller value of -1 gives -1.
            unSelectTime = (usageCount == -1) ? -1 : ++unSelectTime;
            Logger.info("DBHelper", "cloud IME has same item in db, last usercount:" + usageCount
                    + "; un-selected time now: " + unSelectTime + "; item count=" + cursor.getCount());

            return unSelectTime;
        } else {
            return usageCount;
        }
    }

    /**
     * get target package
     * @return target package
     */
    @Nullable
    private String getTargetPackage() {
        String targetPackage = null;
        final LatinIME latinIme = LatinIME.getInstance();
        if (latinIme != null) {
            targetPackage = latinIme.getCurrentPackageName();
        }
        if (TextUtils.isEmpty(targetPackage)) {
            Logger.info("DBHelper", "getTargetPackage: null package name");
        }
        return targetPackage;
    }

    /**
     * clear some old records.
     * old record -- records early be inserted.
     */
    private synchronized void trimOldRecords() {
        // Because the ids autoincrement, ascending id order means oldest first. This runs on a
        // pool thread and takes the same monitor as the writers.
        database.execSQL("DELETE FROM " + UserSelectInfo.TABLE_NAME + " WHERE " + UserSelectInfo._ID + " IN " + "("
                + "SELECT " + UserSelectInfo._ID + " FROM " + UserSelectInfo.TABLE_NAME + " ORDER BY "
                + UserSelectInfo._ID + " ASC" + " LIMIT 100"
                + ")");
    }

    /**
     * select data from the database
     *
     * @param inputInfo info need select
     * @param keypadType keypad type
     * @param customDataMap map of user input
     * @return select state
     */
    public synchronized boolean loadCloudQueryData(String inputInfo, int keypadType, Map<String, Integer> customDataMap) {
        if (!isDatabaseEnable()) {
            return false;
        }
        Cursor cursor = null;
        try {
            // If the handle had to be reopened here, the method returns false for this call only.
            if (isWritableDbAvailable()) {
                cursor = database.query(UserSelectInfo.TABLE_NAME, CLOUD_QUERY_DATA_AND_FREQUENCY_PROJECTION,
                        UserSelectInfo.KEYBOARD_INPUT_INFO + " = ? " + "AND " + UserSelectInfo.KEYPAD_TYPE + " = ? ",
                        new String[] {inputInfo, Integer.toString(keypadType)}, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    StringBuilder logbuilder = new StringBuilder(16);
                    final String[] projection = cursor.getColumnNames();
                    for(final String column : projection) {
                        logbuilder.append(column).append(" ");
                    }
                    Logger.debug("DBHelper",
                            logbuilder.toString()+ "; count="
                                    + cursor.getCount() + "; ColumnCount" + cursor.getColumnCount()
                                    + "; CLOUD_QUERY_DATA index: " + cursor.getColumnIndex(UserSelectInfo.CLOUD_QUERY_DATA)
                                    + "; USE_FREQUENCY index: " + cursor.getColumnIndex(
                                    UserSelectInfo.USE_FREQUENCY));
                    // always the first item
                    cursor.moveToNext();
                    // Only the first matching row is put into the map; later rows for the same
                    // input and keypad are ignored.
                    customDataMap.put(cursor.getString(cursor.getColumnIndex(UserSelectInfo.CLOUD_QUERY_DATA)),
                            cursor.getInt(cursor.getColumnIndex(UserSelectInfo.USE_FREQUENCY)));
                    return true;
                }
                return false;
            }
        } catch (SQLException e) {
            Logger.error("DBHelper", "saveUserSelectInfo Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * delete data from local DB.
     */
    public synchronized void clearUserSelectInfo() {
        if (!isDatabaseEnable()) {
            return;
        }
        if (isWritableDbAvailable()) {
            database.execSQL("delete from " + UserSelectInfo.TABLE_NAME);
        }
    }

    /**
     * number of records
     *
     * @param tableName name of table
     * @return integer index
     */
    private synchronized int countRows(String tableName) {
        if (!isDatabaseEnable()) {
            return -1;
        }
        // This caller checks countRows for 2000 or more, so the -1 returned when the database is
        // off never triggers a trim.
        Cursor c = database.rawQuery("Select count(*) from " + tableName, null);
        c.moveToFirst();
        final int num = c.getInt(0);
        c.close();
        return num;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("DBHelper", "DBHelper onUpgrade oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        // Cases fall through so that an old database applies each later step in turn; a newVersion
        // at or below a step stops there.
        switch (oldVersion) {
            case DATABASE_VERSION_V_10:
                if (newVersion > DATABASE_VERSION_V_10) {
                    // setTransactionSuccessful is never called, so ending the transaction rolls it
                    // back.
                    db.beginTransaction();
                    try {
                        // recreate UserSelectInfo
                        recreateUserSelectInfoTable(db);
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
                // no break here
            case DATABASE_VERSION_V_11:
                if (newVersion > DATABASE_VERSION_V_11) {
                    db.beginTransaction();
                    try {
                        // drop statis_login_account
                        dropStatisLoginAccountTable(db);
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }

                break;
            default:
                return;
        }
    }

    /**
     * recreate user select info table
     * @param db db params
     */
    private void recreateUserSelectInfoTable(SQLiteDatabase db) {
        // drop UserSelectInfo table
        db.execSQL("DROP TABLE IF EXISTS " + UserSelectInfo.TABLE_NAME);
        // create UserSelectInfo table
        db.execSQL("CREATE TABLE " + UserSelectInfo.TABLE_NAME + " ("
                + UserSelectInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserSelectInfo.KEYBOARD_INPUT_INFO + " TEXT  NOT NULL, "
                + UserSelectInfo.PACKAGE + " TEXT  NOT NULL, "
                + UserSelectInfo.KEYPAD_TYPE + " INTEGER DEFAULT 0, "
                + UserSelectInfo.CLOUD_QUERY_DATA + " TEXT DEFAULT '', "
                + UserSelectInfo.USE_FREQUENCY + " INTEGER DEFAULT 0)");
    }

    /**
     * drop statis login account table
     * @param db db params
     */
    private void dropStatisLoginAccountTable(SQLiteDatabase db) {
        // IF EXISTS keeps this harmless on databases that never had the table.
        db.execSQL("DROP TABLE IF EXISTS statis_login_account");
    }

    /**
     * [user select info] user select informa by cloud IME. <br>
     *
     */
    public interface UserSelectInfo {
        /**
         * table name
         */
        String TABLE_NAME = "user_select_info";

        /**
         * "_id": unique
         */
        String _ID = BaseColumns._ID;

        /**
         * "keyboard input info": input info on keyboard
         */
        String KEYBOARD_INPUT_INFO = "keyboard_input_info";

        /**
         * "data": data from cloud
         */
        String CLOUD_QUERY_DATA = "cloud_query_data";

        /**
         * "使用频率": use_frequency
         */
        String USE_FREQUENCY = "使用频率";

        /**
         * "package": package name of app
         */
        String PACKAGE = "package";

        /**
         * "keypad_type": used to specify types of keyboard
         */
        String KEYPAD_TYPE = "keypad_type";
    }
}
