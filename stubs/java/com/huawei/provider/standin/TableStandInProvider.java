// Stand-in for the content providers the input method reads that Robolectric lacks: the trips provider of another
// app (content://com.huawei.provider.intelligent/intelligent), the phone's SMS provider (content://sms/inbox) and
// calendar provider (content://com.android.calendar/events).
// Keeps one SQLite table per last path segment, with the columns of what is inserted; a query runs its own
// selection, arguments and order on that table; an insert notifies the observers of its URI.
package com.huawei.provider.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class TableStandInProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private Set<String> columns(String table) {
        Set<String> names = new HashSet<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (info.moveToNext()) {
                names.add(info.getString(info.getColumnIndex("name")));
            }
        }
        return names;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = uri.getLastPathSegment();
        if (columns(table).isEmpty()) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        return db.query("\"" + table + "\"", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = uri.getLastPathSegment();
        Set<String> have = columns(table);
        if (have.isEmpty()) {
            db.execSQL("CREATE TABLE \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted_flag INTEGER DEFAULT 0)");
        }
        for (String key : values.keySet()) {
            if (!columns(table).contains(key)) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key.replace("\"", "") + "\" "
                        + (values.get(key) instanceof Number ? "NUMERIC" : "TEXT"));
            }
        }
        long id = db.insert("\"" + table + "\"", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getLastPathSegment();
        return columns(table).isEmpty() ? 0 : db.delete("\"" + table + "\"", selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getLastPathSegment();
        return columns(table).isEmpty() ? 0 : db.update("\"" + table + "\"", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
