/*
 * Drains the key-click beans that HwReportManager queues in keyCacheQueue and folds each one into
 * a report_key_event row identified by key name, keyboard type and IME version. If the row exists,
 * updateKeyRecord adds one to its click count and to the path column chosen by the bean's path
 * index; otherwise insertKeyRecord creates the row with those counts at 1. HwReportManager starts
 * this task on the AsyncTask pool once the queue holds 50 or more beans and no report is running.
 */
package com.huawei.inputmethod.intelligent.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Cache daily data task
 */
public class CacheDailyDataTask implements Runnable {
    /**
     * Drains the key cache queue into the key event table
     */
    @Override
    public void run() {
        // Runs until poll returns null, so beans that other threads offer during the drain are
        // handled in the same run.
        while (true) {
            CacheDailyBean bean = HwReportManager.keyCacheQueue.poll();
            if (bean == null) {
                Logger.info("CacheDailyDataTask", "Now keyCacheQueue is empty!");
                break;
            }
            Cursor cursor = null;
            try {
                String keyName = bean.getKeyName();
                // The keyboard type is passed as a string because selection arguments are strings,
                // and the insert path stores the same string.
                String keyboardType = String.valueOf(bean.getKeyboardType());
                String iMEVersion = CommonUtils.getImeVersion();
                String selection = "tkey_keyname=? and tkey_keyboardtype=? and ime_version=?";
                String[] selectionArgs = new String[]{keyName, keyboardType, iMEVersion};
                cursor = ReportDbHelper.getInstance().queryTable("report_key_event",
                        ReportDbHelper.keyEventColumns, selection, selectionArgs);
                // A row counts as present only when the cursor holds at least one result;
                // otherwise a new row is inserted.
                if (cursor != null && cursor.moveToFirst()) {
                    updateKeyRecord(cursor, bean, selection, selectionArgs);
                } else {
                    insertKeyRecord(bean, keyName, keyboardType, iMEVersion);
                }
            } catch (SQLiteException | IllegalArgumentException ex) {
                // A bean whose query or write throws, including a missing column reported by
                // getColumnIndexOrThrow, is logged and dropped, not returned to the queue.
                Logger.error("CacheDailyDataTask", "CacheDailyData:Exception");
                Logger.debug("CacheDailyDataTask", "CacheDailyData:Exception msg:" + ex.getMessage());
            } finally {
                FileUtil.closeCursor(cursor);
            }
        }
    }

    /**
     * Insert Key Data
     *
     * @param bean         CacheDailyBean
     * @param keyName      String Key name
     * @param keyboardType String Key Type
     * @param iMEVersion   String Version
     */
    private void insertKeyRecord(CacheDailyBean bean, String keyName, String keyboardType, String iMEVersion) {
        // A new row starts at a click count of 1, and fillPathCount with a null cursor sets only
        // the matching path column to 1, e.g. path index 3 gives tkey_path3count 1 and leaves the
        // other path columns unset.
        ContentValues values = new ContentValues();
        values.put("tkey_eventid", 501);
        values.put("tkey_clickcount", 1);
        values.put("tkey_keyname", keyName);
        values.put("tkey_keyboardtype", keyboardType);
        values.put("ime_version", iMEVersion);
        fillPathCount(values, bean, null);
        ReportDbHelper.getInstance().insertRow("report_key_event", values);
    }

    /**
     * Values are read from the first matching row and written back through the same selection,
     * e.g. a stored click count of 7 and tkey_path2count of 4 with path index 2 become 8 and 5.
     */
    private void updateKeyRecord(Cursor cursor, CacheDailyBean bean, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        if (cursor.moveToFirst()) {
            int clickCountBefore = cursor.getInt(cursor.getColumnIndexOrThrow("tkey_clickcount"));
            int clickCount = clickCountBefore + 1;
            values.put("tkey_clickcount", clickCount);
            fillPathCount(values, bean, cursor);
        }
        ReportDbHelper.getInstance().updateRows("report_key_event", values, selection, selectionArgs);
    }

    /**
     * A path index outside 1 to 5 adds no path column, so only the click count changes.
     */
    private void fillPathCount(ContentValues values, CacheDailyBean bean, Cursor cursor) {
        int pathIndex = bean.getPathIndex();
        if (pathIndex == 1) {
            int pathCount = incrementColumn(cursor, "tkey_path1count");
            values.put("tkey_path1count", pathCount);
        } else if (pathIndex == 2) {
            int pathCount = incrementColumn(cursor, "tkey_path2count");
            values.put("tkey_path2count", pathCount);
        } else if (pathIndex == 3) {
            int pathCount = incrementColumn(cursor, "tkey_path3count");
            values.put("tkey_path3count", pathCount);
        } else if (pathIndex == 4) {
            int pathCount = incrementColumn(cursor, "tkey_path4count");
            values.put("tkey_path4count", pathCount);
        } else if (pathIndex == 5) {
            int pathCount = incrementColumn(cursor, "tkey_path5count");
            values.put("tkey_path5count", pathCount);
        }
    }

    /**
     * A null cursor marks a row that is being inserted, so the count starts at 1 instead of
     * reading a previous value.
     */
    private int incrementColumn(Cursor cursor, String columnName) {
        if (cursor == null) {
            return 1;
        }
        int pathCountBefore = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        return pathCountBefore + 1;
    }
}
