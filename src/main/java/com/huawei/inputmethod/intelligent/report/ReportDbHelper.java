/*
 * Owns the SQLite file that buffers report data, with two tables: per-key touch counts and cached
 * event counts. One lazily built instance is reached through getInstance, and the first call to
 * any of the four table methods opens the database writable, which runs onCreate on a new file or
 * onUpgrade on an older schema. The table names and column arrays are package-level and are read
 * by the report task and the permission manager, so each column name must exist in the tables
 * created here or added by upgradeToVersion3.
 */
package com.huawei.inputmethod.intelligent.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.util.Logger;

public class ReportDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "ReportDbHelper";

    /**
     * Guards only the first construction in getInstance; the volatile INSTANCE lets later calls
     * skip the lock.
     */
    private static final Object LOCK = new Object();

    private static volatile ReportDbHelper INSTANCE = null;
    static final String CHOCOLATE_REPORT_DB = "reportmanager.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, passing the stored
     * version as oldVersion.
     */
    private static final int DB_VERSION = 3;

    static final String REPORT_KEY_EVENT_TABLE = "report_key_event";
    static final String REPORT_CACHED_EVENT_TABLE = "report_cached_event";
    /**
     * Lists every table this helper creates; the permission manager clears each of them when
     * reporting is switched off.
     */
    static final String[] tableNames =
            {REPORT_KEY_EVENT_TABLE, REPORT_CACHED_EVENT_TABLE};

    /**
     * Projection for reading the cached-event table. A name here that the table lacks makes the
     * query throw SQLiteException, and a name dropped from here makes getColumnIndexOrThrow in the
     * report task throw IllegalArgumentException.
     */
    static final String[] cachedEventColumns = {"event_id", "keyboard_type", "event_count",
            "expand_count", "left_scroll", "right_scroll", "left_fling", "right_fling",
            "top_scroll", "bottom_scroll", "top_fling", "bottom_fling", "ime_version"};

    /**
     * Projection for the key-event table. The reader looks columns up by name rather than
     * position, so the order here does not matter to it.
     */
    static final String[] keyEventColumns = {
            "tkey_eventid", "tkey_keyname",
            "tkey_keyboardtype", "tkey_clickcount",
            "tkey_path1count", "tkey_path2count",
            "tkey_path3count", "tkey_path4count",
            "tkey_path5count", "ime_version"};

    private ReportDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        // The trailing null selects the platform's default corruption handler.
        super(context, name, factory, version, null);
    }

    public static ReportDbHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new ReportDbHelper(ChocolateApp.getInstance(),
                            CHOCOLATE_REPORT_DB,
                            null,
                            DB_VERSION);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null database only logs, and no tables are created.
        if (db == null) {
            Logger.info(TAG, "onCreate db is null.");
            return;
        }
        Logger.info(TAG, "onCreate enter:version:" + db.getVersion());
        // Both creators use IF NOT EXISTS, so running them on a file that already has the tables
        // does not fail.
        createKeyEventTable(db);
        createCachedEventTable(db);
        Logger.debug(TAG, "onCreate exit.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            Logger.info(TAG, "onUpgrade db is null.");
            return;
        }
        Logger.info(TAG, "Upgrading database from version "
                + oldVersion + " to " + newVersion + ".");
        boolean needNextUpgrade = false;
        // The flag chains the steps instead of switch fall-through. Old version 1 runs the rename
        // step and then the version 3 step, old version 2 runs only the version 3 step, and any
        // other old version changes nothing; newVersion is not consulted.
        switch (oldVersion) {
            case 1:
                needNextUpgrade = upgradeToVersion2(db);
                if (!needNextUpgrade) {
                    // Throwing rather than returning makes the open fail, so the database is not
                    // stamped with the new version after a partial upgrade.
                    throw new SQLException("upgradeToVersion2 failed");
                }
                break;
            case 2:
                needNextUpgrade = true;
                break;
            default:
                break;
        }

        if (needNextUpgrade && !upgradeToVersion3(db)) {
            throw new SQLException("upgradeToVersion3 failed");
        }
    }

    /**
     * Opens the database writable even for reads, so the first query on a fresh install creates
     * the file and both tables. The caller must close the returned cursor.
     */
    public Cursor queryTable(String table, String[] columns, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.query(table, columns, selection, selectionArgs, null, null, null);
    }

    public long insertRow(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(table, null, values);
    }

    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db =getWritableDatabase();
        // Returns how many rows changed; a null whereClause updates every row.
        return db.update(table, values, whereClause, whereArgs);
    }

    public int clearTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row, and the result is the number of rows removed.
        return db.delete(table, null, null);
    }

    private void createKeyEventTable(SQLiteDatabase db) {
        // tkey_keyname and tkey_keyboardtype are NOT NULL, so an insert lacking either one fails;
        // every counter defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + REPORT_KEY_EVENT_TABLE + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + "tkey_eventid INTEGER DEFAULT 0, "
                + "tkey_keyname TEXT NOT NULL, "
                + "tkey_keyboardtype TEXT NOT NULL, "
                + "tkey_clickcount INTEGER DEFAULT 0, "
                + "tkey_path1count INTEGER DEFAULT 0, "
                + "tkey_path2count INTEGER DEFAULT 0, "
                + "tkey_path3count INTEGER DEFAULT 0, "
                + "tkey_path4count INTEGER DEFAULT 0, "
                + "tkey_path5count INTEGER DEFAULT 0, "
                + "ime_version TEXT);");
    }

    private void createCachedEventTable(SQLiteDatabase db) {
        // Already includes the nine gesture counters and ime_version that upgradeToVersion3 adds
        // to older tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + REPORT_CACHED_EVENT_TABLE + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + "event_id INTEGER DEFAULT 0, "
                + "keyboard_type INTEGER DEFAULT 0, "
                + "event_count INTEGER DEFAULT 0, "
                + "expand_count INTEGER DEFAULT 0, "
                + "left_scroll INTEGER DEFAULT 0, "
                + "right_scroll INTEGER DEFAULT 0, "
                + "left_fling INTEGER DEFAULT 0, "
                + "right_fling INTEGER DEFAULT 0, "
                + "top_scroll INTEGER DEFAULT 0, "
                + "bottom_scroll INTEGER DEFAULT 0, "
                + "top_fling INTEGER DEFAULT 0, "
                + "bottom_fling INTEGER DEFAULT 0 ,"
                + "ime_version TEXT);");
    }

    private boolean upgradeToVersion2(SQLiteDatabase db) {
        // The rename and the create commit together. An exception skips setTransactionSuccessful,
        // so endTransaction in finally rolls both back and the method returns false.
        db.beginTransaction();
        try {
            // Renames the table named key in place, so its stored rows become the key-event
            // table's rows.
            db.execSQL("ALTER TABLE 'key' RENAME TO " + REPORT_KEY_EVENT_TABLE);
            createCachedEventTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.warn(TAG, "upgradeToVersion2:SQLException");
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    private boolean upgradeToVersion3(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] addColumns = {
                    "expand_count", "left_scroll", "right_scroll", "left_fling",
                    "right_fling", "top_scroll", "bottom_scroll", "top_fling", "bottom_fling"
            };
            // Each new column gets DEFAULT 0, so rows already present read as zero for the new
            // counters.
            for (String s : addColumns) {
                db.execSQL("ALTER TABLE report_cached_event ADD COLUMN " + s + " INTEGER DEFAULT 0;");
            }

            // add imeVersion column
            String[] tables = {REPORT_KEY_EVENT_TABLE, REPORT_CACHED_EVENT_TABLE};
            // Existing rows in both tables get a null ime_version.
            for (String table : tables) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN ime_version TEXT;");
            }
            // Commits all eleven ALTER statements at once; if any of them fails, both tables are
            // left as they were.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.warn(TAG, "upgradeToVersion3:SQLException");
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
