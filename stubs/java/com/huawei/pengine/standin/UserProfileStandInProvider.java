// Stand-in for the user-profile app's provider (authority com.huawei.pengine.UserProfileProvider): keeps the
// profile values inserted under each field path (FullName, CellphoneNumber, EmailAddress, ExpressAddress,
// HomeAddress, ...) and answers a query on a field with one row whose "uriValue" is {"<field>":[{"values":[...]}]}.
package com.huawei.pengine.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileStandInProvider extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.pengine.UserProfileProvider";

    private final Map<String, List<String>> fields = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String field = uri.getLastPathSegment();
        List<String> values = fields.get(field);
        MatrixCursor cursor = new MatrixCursor(new String[] {"uriValue"});
        if (values == null || values.isEmpty()) {
            return cursor;
        }
        try {
            JSONObject result = new JSONObject().put("values", new JSONArray(values));
            cursor.addRow(new Object[] {new JSONObject().put(field, new JSONArray().put(result)).toString()});
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return cursor;
    }

    /** Adds the "value" of {@code values} to the field named by the last path segment of {@code uri}. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String field = uri.getLastPathSegment();
        List<String> list = fields.get(field);
        if (list == null) {
            list = new ArrayList<>();
            fields.put(field, list);
        }
        list.add(values.getAsString("value"));
        return Uri.withAppendedPath(uri, String.valueOf(list.size() - 1));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> removed = fields.remove(uri.getLastPathSegment());
        return removed == null ? 0 : removed.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
