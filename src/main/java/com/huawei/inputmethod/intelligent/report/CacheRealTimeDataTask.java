/*
 * Drains the counted events that HwReportManager queues in countEventCacheQueue and accumulates
 * them in report_cached_event, one row per event id, keyboard type and IME version. If a matching
 * row exists, the bean's event, expand and gesture counts are added to its stored values;
 * otherwise a row is inserted with the bean's counts as they are. Gesture columns are written only
 * when the bean carries a CandidateScrollReport.GestureEventCount, which HwReportManager attaches
 * to its gesture events with id 600. HwReportManager starts the task once the queue holds 50 or
 * more beans and no report is running.
 */
package com.huawei.inputmethod.intelligent.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Cache RealTime data task
 */

public class CacheRealTimeDataTask implements Runnable {
    @Override
    public void run() {
        // The IME version is read once before the loop, so every bean drained in one run is keyed
        // with the same version.
        String iMEVersion = CommonUtils.getImeVersion();
        while (true) {
            CacheRealTimeBean bean = HwReportManager.countEventCacheQueue.poll();
            if (bean == null) {
                Logger.info("CacheRealTimeDataTask", "Now CountEventCacheQueue is Empty!");
                break;
            }
            Cursor cursor = null;
            try {
                String selection = "event_id =? and keyboard_type =? and ime_version =?";
                // Function events queued by reportFunctionEvent and reportCandidateWordFunction
                // carry keyboard type -1, so they accumulate in rows keyed with "-1".
                String[] args = {String.valueOf(bean.getEventId()), String.valueOf(bean.getKeyboardType()),
                        iMEVersion};
                cursor = ReportDbHelper.getInstance().queryTable("report_cached_event",
                        ReportDbHelper.cachedEventColumns, selection, args);
                // A row counts as present only when the cursor holds at least one result; a bean
                // whose query or write throws SQLiteException or IllegalArgumentException is
                // dropped after logging.
                if (cursor != null && cursor.moveToFirst()) {
                    updateRealTimeRecord(cursor, bean, selection, args);
                } else {
                    insertRealTimeRecord(bean, iMEVersion);
                }
            } catch (SQLiteException | IllegalArgumentException ex) {
                Logger.error("CacheRealTimeDataTask", "CacheRealTimeData:Exception");
                Logger.debug("CacheRealTimeDataTask", "CacheRealTimeData:Exception msg:"
                        + ex.getMessage());
            } finally {
                FileUtil.closeCursor(cursor);
            }
        }
    }

    /**
     * When the bean has no gesture counts, the gesture columns are left out of the insert.
     */
    private void insertRealTimeRecord(CacheRealTimeBean bean, String iMEVersion) {
        ContentValues values = new ContentValues();
        values.put("event_id", bean.getEventId());
        values.put("ime_version", iMEVersion);
        values.put("event_count", bean.getEventCount());
        values.put("keyboard_type", bean.getKeyboardType());
        values.put("expand_count", bean.getExpandCount());
        CandidateScrollReport.GestureEventCount count = bean.getGestureEventCount();
        if (count != null) {
            values.put("left_scroll", count.getLeftScroll());
            values.put("right_scroll", count.getRightScroll());
            values.put("left_fling", count.getLeftFling());
            values.put("right_fling", count.getRightFling());
            values.put("top_scroll", count.getTopScroll());
            values.put("bottom_scroll", count.getBottomScroll());
            values.put("top_fling", count.getTopFling());
            values.put("bottom_fling", count.getBottomFling());
        }
        ReportDbHelper.getInstance().insertRow("report_cached_event", values);
    }

    /**
     * Stored counts are summed with the bean's, e.g. event_count 10 and expand_count 3 plus a bean
     * with event count 1 and expand count 1 become 11 and 4; gesture columns change only when the
     * bean has gesture counts.
     */
    private void updateRealTimeRecord(Cursor cursor, CacheRealTimeBean bean,
                                      String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        if (cursor.moveToFirst()) {
            int eventCount = readColumnInt(cursor, "event_count") + bean.getEventCount();
            int expandCount = readColumnInt(cursor, "expand_count") + bean.getExpandCount();
            values.put("event_count", eventCount);
            values.put("expand_count", expandCount);
            CandidateScrollReport.GestureEventCount count = bean.getGestureEventCount();
            if (count != null) {
                values.put("left_scroll",
                        readColumnInt(cursor, "left_scroll") + count.getLeftScroll());
                values.put("right_scroll",
                        readColumnInt(cursor, "right_scroll") + count.getRightScroll());
                values.put("left_fling",
                        readColumnInt(cursor, "left_fling") + count.getLeftFling());
                values.put("right_fling",
                        readColumnInt(cursor, "right_fling") + count.getRightFling());
                values.put("top_scroll",
                        readColumnInt(cursor, "top_scroll") + count.getTopScroll());
                values.put("bottom_scroll",
                        readColumnInt(cursor, "bottom_scroll") + count.getBottomScroll());
                values.put("top_fling",
                        readColumnInt(cursor, "top_fling") + count.getTopFling());
                values.put("bottom_fling",
                        readColumnInt(cursor, "bottom_fling") + count.getBottomFling());
            }
        }
        ReportDbHelper.getInstance().updateRows("report_cached_event", values, selection, selectionArgs);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, and run
     * catches it.
     */
    private int readColumnInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }
}
