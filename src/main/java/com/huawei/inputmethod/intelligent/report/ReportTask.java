/*
 * A Runnable that sends buffered report data from the report database through the report manager,
 * but only when reporting is allowed and the screen is off, input is inactive and Wi-Fi is
 * connected. Each such pass sends every cached-event row and empties that table. Per-key counts go
 * out at most once a day and current settings at most once a week, with the last send times kept
 * in ReportPref. run always tells the report manager the pass is done, whether or not anything was
 * sent.
 */
package com.huawei.inputmethod.intelligent.report;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ReportPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.ImeContextUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NetWorkUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportTask implements Runnable {
    private static final String TAG = "ReportTask";
    /**
     * ONE_DAY is 86,400,000 ms, and ONE_WEEK is 604,800,000 ms.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final long ONE_WEEK = 7 * ONE_DAY;

    public ReportTask() {
    }

    /**
     * report Key Events
     */
    private void reportKeyEvents() {
        Cursor cursor = null;
        // One map is reused for every row and emptied before each row is filled; LinkedHashMap
        // keeps the fields in insertion order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>(16);

        // Loaded once per pass rather than once per row.
        Map<String, String[]> keyPosMap = loadTouchModelPara();
        try {
            cursor = ReportDbHelper.getInstance().queryTable(ReportDbHelper.REPORT_KEY_EVENT_TABLE,
                    ReportDbHelper.keyEventColumns, null, null);
            // An empty table returns before the clear, so nothing is deleted.
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.warn(TAG, "Database " + ReportDbHelper.REPORT_KEY_EVENT_TABLE + " has no data!");
                return;
            }

            do {
                if (!map.isEmpty()) {
                    map.clear();
                }

                String keyName = cursor.getString(cursor.getColumnIndexOrThrow("tkey_keyname"));
                String keyboardType = cursor.getString(cursor.getColumnIndexOrThrow("tkey_keyboardtype"));

                String version = cursor.getString(cursor.getColumnIndexOrThrow("ime_version"));

                map.put("keyName", keyName);
                map.put("keyBoardType", keyboardType);
                map.put("imeVersion", version);

                // The two arrays pair by index: column tkey_path2count is sent as path2Count, and
                // likewise for all six.
                String[] pathCount = new String[]{"clickCount",
                        "path1Count", "path2Count",
                        "path3Count", "path4Count",
                        "path5Count"};
                String[] pathCountKey = new String[]{"tkey_clickcount", "tkey_path1count",
                        "tkey_path2count", "tkey_path3count", "tkey_path4count", "tkey_path5count"};
                for (int i = 0; i < pathCount.length; i++) {
                    int count = cursor.getInt(cursor.getColumnIndexOrThrow(pathCountKey[i]));
                    map.put(pathCount[i], String.valueOf(count));
                }

                // Adds position statistics to this row only when putTouchModel's conditions hold.
                putTouchModel(keyName, keyboardType, keyPosMap, map);
                // Every key row is sent under event id 501.
                HwReportManager.getInstance().userActionDataSend(501, map);
            } while (cursor.moveToNext());

            // Clears only after every row has been handed to userActionDataSend. An exception midway
            // skips the clear, and the next pass reports those rows again.
            ReportDbHelper.getInstance().clearTable(ReportDbHelper.REPORT_KEY_EVENT_TABLE);
            Logger.warn(TAG, "Database " + ReportDbHelper.REPORT_KEY_EVENT_TABLE + " clear ok!");
        } catch (SQLiteException | IllegalArgumentException ex) {
            Logger.warn(TAG, "reportCachedDataEveryDay:Exception");
            Logger.debug(TAG, "reportCachedDataEveryDay:Exception msg:" + ex.getMessage());
        } finally {
            FileUtil.closeQuietly(cursor);
        }
    }

    /**
     * get touch model result of key position
     */
    @NonNull
    private Map<String, String[]> loadTouchModelPara() {
        String fileName = "";
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        // Only screen widths of 1440 and 1080 read a parameter file. Any other width, or empty
        // file contents, yields an empty map, and no row then gets touch fields.
        if (screenWidth == 1440) {
            fileName = "para_2k.txt";
            fileName = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), fileName);
        }
        if (screenWidth == 1080) {
            fileName = "para_1080p.txt";
            fileName = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), fileName);
        }

        Map<String, String[]> keyPosMap = new HashMap<>(29);
        if (TextUtils.isEmpty(fileName)) {
            return keyPosMap;
        }
        // fileName now holds the file contents, split into one line per key.
        String[] info = fileName.split(System.lineSeparator());
        // 26 letters and shift/del
        final int len = 28;
        if (info.length == len) {
            for (int i = 0; i < len; i++) {
                String key = String.valueOf((char) ('a' + i));
                if (i == 26) {
                    key = "shift";
                } else if (i == 27) {
                    key = "delete";
                } else {
                    Logger.debug(TAG, "getTouchModelPara key:" + key);
                }
                // Each line is split on spaces; putTouchModel uses it only when it yields exactly
                // four values.
                String[] value = info[i].split(" ");
                keyPosMap.put(key, value);
            }
        }
        return keyPosMap;
    }

    /**
     * fill touch model result to report map of key position
     */
    private void putTouchModel(String keyName, String keyboardType,
                               Map<String, String[]> keyPosMap, LinkedHashMap<String, String> map) {
        if (keyPosMap.isEmpty()) {
            return;
        }
        // only keyboard type 1
        if (!keyboardType.equals(String.valueOf(1))) {
            return;
        }
        // a~z, delete and shift
        if (!keyName.matches("^[a-z]$") && !keyName.equals("delete") && !keyName.equals("shift")) {
            return;
        }

        String[] posValue = keyPosMap.get(keyName);
        if (posValue == null || posValue.length != 4) {
            // analysis file error
            return;
        }
        // Each file line is ordered mean X, mean Y, sd X, sd Y, so index 2 feeds sdX and index 1
        // feeds meanY.
        map.put("meanX", posValue[0]);
        map.put("sdX", posValue[2]);
        map.put("meanY", posValue[1]);
        map.put("sdY", posValue[3]);
    }

    /**
     * report cached data which in {@code REPORT_CACHED_EVENT_TABLE}.
     */
    private void reportCachedEvents() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>(16);
        Cursor cursor = null;
        try {
            cursor = ReportDbHelper.getInstance().queryTable(ReportDbHelper.REPORT_CACHED_EVENT_TABLE,
                    ReportDbHelper.cachedEventColumns, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.info(TAG, "Database " + ReportDbHelper.REPORT_CACHED_EVENT_TABLE + " has no data!");
                return;
            }

            do {
                // Emptied per row so that fields from an earlier event never carry into the next.
                map.clear();
                int eventId = cursor.getInt(cursor.getColumnIndexOrThrow("event_id"));
                int count = cursor.getInt(cursor.getColumnIndexOrThrow("event_count"));

                String version = cursor.getString(cursor.getColumnIndexOrThrow("ime_version"));
                map.put("imeVersion", version);

                // Example: event 600 sends imeVersion, keyboardType, count and nine gesture
                // counts; 603 sends the first three of these; 305 sends imeVersion and result; 450
                // sends imeVersion alone.
                if ((eventId >= 600) && (eventId <= 607)) {
                    int keyboardType = cursor.getInt(cursor.getColumnIndexOrThrow("keyboard_type"));
                    map.put("keyboardType", String.valueOf(keyboardType));
                    map.put("count", String.valueOf(count));

                    if (eventId == 600) {
                        putScrollCounts(cursor, map);
                    }
                } else if (((eventId >= 201) && (eventId <= 222))
                        || ((eventId >= 301) && (eventId <= 312))) {
                    map.put("result", String.valueOf(count));

                } else {
                    Logger.debug(TAG, "reportCachedEventData eventId:" + eventId);
                }
                // Each row is sent whatever its event id, including ids outside the known ranges.
                HwReportManager.getInstance().userActionDataSend(eventId, map);
            } while (cursor.moveToNext());

            // The table is emptied only once the loop has passed the last row.
            ReportDbHelper.getInstance().clearTable(ReportDbHelper.REPORT_CACHED_EVENT_TABLE);
            Logger.info(TAG, "Database " + ReportDbHelper.REPORT_CACHED_EVENT_TABLE + " clear ok!");
        } catch (SQLiteException | IllegalArgumentException ex) {
            Logger.warn(TAG, "reportCachedEventData:Exception");
            Logger.debug(TAG, "reportCachedEventData:Exception msg:" + ex.getMessage());
        } finally {
            FileUtil.closeQuietly(cursor);
        }
    }

    private void putScrollCounts(Cursor cursor, LinkedHashMap<String, String> map) {
        // Parallel to cursorColumn: report[i] is the name sent for column cursorColumn[i], so both
        // arrays must stay the same length.
        String[] report =  {
                "expandCount",
                "leftScroll",
                "rightScroll",
                "leftFling",
                "rightFling",
                "topScroll",
                "bottomScroll",
                "topFling",
                "bottomFling"
        };
        String[] cursorColumn = {
                "expand_count",
                "left_scroll",
                "right_scroll",
                "left_fling",
                "right_fling",
                "top_scroll",
                "bottom_scroll",
                "top_fling",
                "bottom_fling"
        };
        for (int i = 0; i < cursorColumn.length; i++) {
            int count = cursor.getInt(cursor.getColumnIndexOrThrow(cursorColumn[i]));
            map.put(report[i], String.valueOf(count));
        }
    }

    /**
     * collect the current setting values.
     */
    private void reportSettings() {
        Settings set = Settings.getInstance();
        LinkedHashMap<String, String> map = new LinkedHashMap<>(16);

        // Switches are sent as 1 for on and 0 for off; the two handwriting settings are sent as
        // integer values.
        map.put("displayPYstr", set.isEditPyDisplayPos() ? "1" : "0");
        map.put("keySound", set.isSoundOn() ? "1" : "0");
        map.put("keyShock", set.isVibrateOn() ? "1" : "0");
        map.put("traditionCH", set.isLegacyModeEnabled() ? "1" : "0");
        map.put("cloudInput", set.isCloudCandidate() ? "1" : "0");
        map.put("fuzzyPinyin", set.isFuzzyPinyinSwitch() ? "1" : "0");
        map.put("uppercasing", set.isAutoCap() ? "1" : "0");
        map.put("autoSpace", set.isAutoInputSpace() ? "1" : "0");
        map.put("penType", Integer.toString(set.getHandwritingShape()));
        map.put("recoType", Integer.toString(set.getHandwritingMode()));
        map.put("verificationCode", set.isVerificationCodeAutomaticFilling() ? "1" : "0");
        map.put("intelliCandidate", set.isIntelligentStatementInput() ? "1" : "0");
        map.put("addressBook", set.isAllowVisitContactsDict() ? "1" : "0");
        map.put("autoUpadte", set.isAutoUpdateDict() ? "1" : "0");

        // Add imeVersion
        map.put("imeVersion", CommonUtils.getVersionName());

        // Settings go out under event id 401, with the version taken from the running app rather
        // than a stored row.
        HwReportManager.getInstance().userActionDataSend(401, map);
    }

    private void reportWhenScreenOff() {

        // Checked before the screen and network checks, so a pass without permission does no
        // database work.
        if (!ReportPermissionManger.isAuthorized()) {
            return;
        }

        Logger.debug(TAG, "Screen off, start report!");
        // All three conditions must hold when the task runs; otherwise nothing is sent and no
        // timestamps move.
        if (ImeContextUtil.isScreenOff() && !ImeContextUtil.isInputActive()
                && NetWorkUtil.isWifiConnected()) {
            Logger.info(TAG, "RealTime Report!");
            reportCachedEvents();

            // Because of Math.abs, a stored time a day or more in the future also triggers the
            // report.
            if (Math.abs(System.currentTimeMillis() - ReportPref.getInstance().getDayTime()) >= ONE_DAY) {
                Logger.info(TAG, "Daily Report!");
                reportKeyEvents();
                // The day time is stamped even if reportKeyEvents caught an exception; uncleared
                // rows then wait for the next daily pass.
                ReportPref.getInstance().setDayTime(System.currentTimeMillis());
            }

            if (Math.abs(System.currentTimeMillis() - ReportPref.getInstance().getWeekTime()) >= ONE_WEEK) {
                Logger.info(TAG, "Weekly Report!");
                reportSettings();
                // The week time follows the same rule and moves as soon as the settings are sent.
                ReportPref.getInstance().setWeekTime(System.currentTimeMillis());
            }
            // Called after all the userActionDataSend calls in this pass.
            HiAnalytics.b();
        }

    }

    @Override
    public void run() {
        reportWhenScreenOff();
        // Called after every pass, including passes that returned early for lack of permission or
        // conditions.
        HwReportManager.getInstance().onReportDone();
    }
}
