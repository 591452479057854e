/*
 * A content provider that takes each request URI's last path segment as a SQLite table name and
 * passes query, insert, delete and update straight to the database from a helper fetched lazily by
 * getDbHelper. The nested DatabaseHelper defines the schema at version 2 with two report tables.
 * It also migrates a version-1 database by renaming its old table and adding the second one.
 */
package com.huawei.inputmethod.intelligent.report;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.huawei.inputmethod.intelligent.util.Logger;

public class ReportProvider extends ContentProvider {
    /**
     * The database is the one ReportDbHelper keeps (at its schema version), opened on first use.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // No database work happens here; the helper is fetched on the first data call through
        // getDbHelper.
        return true;
    }

    /**
     * Every CRUD method goes through this, so the first call of any of them caches the helper from
     * ReportDbHelper.getInstance().
     */
    private SQLiteOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = ReportDbHelper.getInstance();
        }
        return dbHelper;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The table comes from the URI, so a URI ending in /report_key_event reads that table;
        // group-by and having are passed as null, and the writable database is used even for
        // reads.
        Cursor cursor = getDbHelper().getWritableDatabase().query(uri.getLastPathSegment(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // getCount makes the cursor run its query, so the logged count is the real row count.
        if (cursor != null) {
            Logger.debug("ReportProvider", "query result: " + cursor.getCount());
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id = getDbHelper().getWritableDatabase().insert(uri.getLastPathSegment(),
                null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null result; otherwise the
        // row id is appended, e.g. id 7 turns the URI into URI/7.
        return (id != -1) ? ContentUris.withAppendedId(uri, id) : null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row of the table.
        return getDbHelper().getWritableDatabase().delete(uri.getLastPathSegment(),
                selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Returns the number of rows changed.
        return getDbHelper().getWritableDatabase().update(uri.getLastPathSegment(),
                values, selection, selectionArgs);
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Opens reportmanager.db at schema version 2; fresh databases go through onCreate,
            // version-1 databases through onUpgrade.
            super(context, "reportmanager.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh databases get both tables directly, so the rename in renameKeyTable is never
            // needed for them.
            createKeyEventTable(db);
            createCachedEventTable(db);
        }

        private void createKeyEventTable(SQLiteDatabase db) {
            // One row per key name and keyboard type, with a click count and five path counters,
            // all starting at 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS report_key_event ( _id INTEGER PRIMARY KEY " +
                    "AUTOINCREMENT " + ", tkey_eventid INTEGER DEFAULT 0," + " tkey_keyname TEXT " +
                    "NOT NULL, tkey_keyboardtype TEXT NOT NULL, tkey_clickcount INTEGER DEFAULT 0," +
                    " tkey_path1count INTEGER DEFAULT 0, tkey_path2count INTEGER DEFAULT 0, " +
                    "tkey_path3count INTEGER DEFAULT 0, tkey_path4count INTEGER DEFAULT 0, " +
                    "tkey_path5count INTEGER DEFAULT 0 );");
        }

        private void createCachedEventTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS report_cached_event ( _id INTEGER PRI" +
                    "MARY KEY " + "AUTOINCREMENT , event_id INTEGER DEFAULT 0, keyb" +
                    "oard_type INTEGER DEFAULT 0, event_count INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.info("ReportProvider", "Upgrading database from version " +
                    oldVersion + " to " + newVersion + ".");
            // Only an old version of 1 has a migration; any other old version is just logged.
            switch (oldVersion) {
                case 1:
                    // The rename and the new table share one transaction; an SQLException skips
                    // setTransactionSuccessful, so endTransaction rolls both back, and the error
                    // is only logged, not rethrown.
                    db.beginTransaction();
                    try {
                        renameKeyTable(db);
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        Logger.error("ReportProvider", e.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                    break;
                default:
                    break;
            }
        }

        private void renameKeyTable(SQLiteDatabase db) {
            // Renaming keeps the version-1 rows; the following CREATE uses IF NOT EXISTS, so an
            // existing report_cached_event is left alone.
            db.execSQL("ALTER TABLE 'key' RENAME TO report_key_event");
            createCachedEventTable(db);
        }
    }
}
