// Stand-in for the system contacts provider (authority com.android.contacts): raw contacts kept in an in-memory
// SQLite table (_id, display_name, deleted), their data rows (raw_contact_id, mimetype, data1) in another, written
// with insert and read with query as the caller asks; contacts/filter/<key> gives each matching contact's phone
// numbers joined with '|' as "number".
package com.android.contacts.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsStandInProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String name = uri.getLastPathSegment();
        if (!"raw_contacts".equals(name) && !"data".equals(name)) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && "filter".equals(path.get(1))) {
            return db.query("(SELECT r._id AS _id, r.display_name AS display_name, r.display_name AS sort_key,"
                    + " group_concat(d.data1, '|') AS number FROM raw_contacts r JOIN data d ON d.raw_contact_id = r._id"
                    + " WHERE r.deleted = 0 AND d.mimetype = 'vnd.android.cursor.item/phone_v2'"
                    + " AND r.display_name LIKE ? GROUP BY r._id)", projection, null, new String[] {"%" + path.get(2) + "%"},
                    null, null, sortOrder == null ? "display_name" : sortOrder);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting raw_contacts rows removes them outright, whereas the real contacts provider
        // only sets deleted to 1 unless the caller is a sync adapter.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the real contacts provider, which returns a MIME type
        // for each URI it serves.
        return null;
    }
}
