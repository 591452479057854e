package com.huawei.inputmethod.intelligent.report;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Every operation uses the URI's last path segment as the table name. For example,
 * ".../report_key_event" reads that table.
 */
public class ReportProvider extends ContentProvider {
    /**
     * The database is the one ReportDbHelper keeps (at its schema version), opened on first use.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = ReportDbHelper.getInstance();
        }
        return dbHelper;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDbHelper().getWritableDatabase().query(uri.getLastPathSegment(),
                projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            Logger.debug("ReportProvider", "query result: " + cursor.getCount());
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id = getDbHelper().getWritableDatabase().insert(uri.getLastPathSegment(),
                null, values);
        // SQLiteDatabase.insert returns -1 on failure, and that becomes null here. Otherwise the
        // row id is appended, so id 7 gives ".../report_cached_event/7".
        return (id != -1) ? ContentUris.withAppendedId(uri, id) : null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return getDbHelper().getWritableDatabase().delete(uri.getLastPathSegment(),
                selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return getDbHelper().getWritableDatabase().update(uri.getLastPathSegment(),
                values, selection, selectionArgs);
    }
}
