/*
 * Reads the events in the system calendar provider that overlap a time window and returns them as
 * schedules sorted by start time. The single instance is created lazily through double-checked
 * locking. Before querying, it checks for a context, the READ_CALENDAR permission, the privacy
 * agreement and a well-ordered window. Each failed check gives back an empty list rather than
 * null.
 */
package com.huawei.inputmethod.intelligent.model.out.calendar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.provider.CalendarContract;

import com.huawei.inputmethod.intelligent.model.bean.schedule.CalendarSchedule;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统日历的数据库工具类，用于查询数据库
 */
public class CalendarDbHelper {
    /**
     * 日历表中需要查询的数据
     */
    private static final String[] PROJECTION = new String[] {
        "title", "dtstart", "dtend"
    };
    /**
     * Guards only the first creation of the instance; later calls skip the lock once sInstance is
     * set.
     */
    private static final Object LOCK = new Object();

    /**
     * volatile is what makes the unlocked first check in getInstance see a fully constructed
     * object.
     */
    private static volatile CalendarDbHelper sInstance;

    public static CalendarDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new CalendarDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据时间段范围获取日历日程
     *
     * @param context     上下文信息
     * @param earlyMillis 开始时间
     * @param lateMillis  结束时间
     * @return 返回从系统日历中查询到的日程列表
     */
    public List<CalendarSchedule> queryCalendarByTime(Context context, long earlyMillis, long lateMillis) {
        // The same list object is returned on every path, so callers always get a list, possibly
        // empty, and never null.
        List<CalendarSchedule> scheduleList = new ArrayList<>(10);
        if (context == null) {
            Logger.logDebug("CalendarDbHelper", "queryCalendarByTime context is null");
            return scheduleList;
        }
        if (context.checkSelfPermission("android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED
            || !ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
            Logger.logWarn("CalendarDbHelper", "have no authority to read calendar.");
            return scheduleList;
        }
        // Equal bounds are rejected too, because an empty window cannot overlap anything.
        if (earlyMillis >= lateMillis) {
            Logger.logWarn("CalendarDbHelper", "begin time is later than end time, wrong.");
            return scheduleList;
        }
        Cursor cursor = null;
        try {
            // The selection keeps events that overlap the window at all. With a window of 10:00 to
            // 12:00, an event from 9:00 to 10:30 matches, but one ending exactly at 10:00 does
            // not, because dtend must be strictly greater. The bounds are passed as decimal
            // strings.
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, PROJECTION,
                "dtstart < ? and dtend > ?", new String[] {"" + lateMillis, "" + earlyMillis}, "dtstart asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CalendarSchedule schedule = new CalendarSchedule();
                    // The projection columns are read back by name and stored as the text the
                    // provider returns, with no conversion to numbers.
                    schedule.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    schedule.setStartTime(cursor.getString(cursor.getColumnIndex("dtstart")));
                    schedule.setEndTime(cursor.getString(cursor.getColumnIndex("dtend")));
                    scheduleList.add(schedule);
                }
            }
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger.logError("CalendarDbHelper", "queryCalendarByTime CursorIndexOutOfBounds Exception");
        } catch (IllegalAccessError error) {
            Logger.logError("CalendarDbHelper", "queryCalendarByTime IllegalAccess Error");
        } catch (SQLException exception) {
            Logger.logError("CalendarDbHelper", "queryCalendarByTime SQL Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleList;
    }
}
