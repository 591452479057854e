/*
 * Reads flight and train trip schedules from a content provider and turns each matching row into a
 * TripSchedule. The only state is the lazily built shared instance, and each call opens and closes
 * its own cursor.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.inputmethod.intelligent.model.bean.schedule.TripSchedule;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接智能引擎数据库的接口.
 */

public class IntelligentDbHelper {
    /**
     * Columns queried for trip schedules.
     */
    private static final String[] TRIP_SCHEDULE_COLUMNS = {
        "trip_begin_time",
        "trip_end_time",
        "trip_begin_place",
        "trip_end_place",
        "type"
    };
    /**
     * Lock and volatile field for the double-checked lazy singleton. The helper has no constructor
     * arguments, so the first caller's timing does not affect the instance.
     */
    private static final Object instanceLock = new Object();
    private static volatile IntelligentDbHelper instance;

    /**
     * Get instance of IntelligentDbHelper
     *
     * @return instance of IntelligentDbHelper.
     */
    public static IntelligentDbHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new IntelligentDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Get schedules by time period [startTime, endTime).
     *
     * @param context
     *            is the application context.
     * @param arrivalTime
     *            is the start time point of the time period.
     * @param departureTime
     *            is the end time point of the time period.
     * @return the list of matched trip schedules sort by begin time.
     */
    public List<TripSchedule> querySchedulesByTime(Context context, long arrivalTime, long departureTime) {
        // The list is returned on every path and is never null. It is empty for a null context,
        // bad bounds or a null cursor. Capacity 10 is only the initial size.
        List<TripSchedule> tripScheduleList = new ArrayList<>(10);
        if (context == null) {
            Logger.logError("IntelligentDbHelper", "querySchedulesByTime context is null.");
            return tripScheduleList;
        }
        // Equal bounds are rejected as well, because the range is half-open. For example, 100 to
        // 100 could match no begin time.
        if (arrivalTime >= departureTime) {
            Logger.logWarn("IntelligentDbHelper", "begin time is later than end time, wrong.");
            return tripScheduleList;
        }
        Cursor cursor = null;
        try {
            // The selection keeps flight and train rows not flagged deleted whose begin time falls
            // in [arrivalTime, departureTime), sorted by ascending begin time. The two bounds are
            // bound as strings through the placeholders.
            cursor = context.getContentResolver().query(
                Uri.parse("content://com.huawei.provider.intelligent/intelligent"),
                TRIP_SCHEDULE_COLUMNS,
                "type in (\"flight\", \"train\") and deleted_flag = 0 and trip_begin_time >= ? "
                    + "and trip_begin_time < ?",
                new String[] {String.valueOf(arrivalTime), String.valueOf(departureTime)},
                "trip_begin_time ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TripSchedule tripSchedule = new TripSchedule();
                    // The title is taken from the type column, so it holds the trip kind that the
                    // selection allowed.
                    tripSchedule.setTitle(cursor.getString(cursor.getColumnIndex("type")));
                    tripSchedule.setStartTime(cursor.getLong(cursor.getColumnIndex("trip_begin_time")));
                    tripSchedule.setEndTime(cursor.getLong(cursor.getColumnIndex("trip_end_time")));
                    tripSchedule.setOrigin(cursor.getString(cursor.getColumnIndex("trip_begin_place")));
                    tripSchedule.setDestination(cursor.getString(cursor.getColumnIndex("trip_end_place")));
                    tripScheduleList.add(tripSchedule);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.logError("IntelligentDbHelper", "querySchedulesByTime CursorIndexOutOfBounds Exception");
        } catch (IllegalAccessError e) {
            Logger.logError("IntelligentDbHelper", "querySchedulesByTime IllegalAccess Error");
        } catch (SQLException e) {
            Logger.logError("IntelligentDbHelper", "querySchedulesByTime SQL Exception");
        } finally {
            // Runs on the normal and the exception paths, so the provider cursor is always
            // released.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tripScheduleList;
    }
}
