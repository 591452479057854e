/*
 * Holds whether reporting is allowed, which requires both the improvement plan and the privacy
 * protocol preferences to be on. start reads the current state and registers a preference listener
 * that calls refreshAuthorization when either key changes, and stop unregisters it. When
 * permission goes from on to off, refreshAuthorization schedules the emptying of every report
 * table on a background thread and then stores the new value. Other report code reads the flag
 * through isAuthorized.
 */
package com.huawei.inputmethod.intelligent.report;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.io.File;

/**
 * Class for evaluating user permission to report
 *
 */
public class ReportPermissionManger {
    private static final String TAG = "ReportPermissionManger";

    private static final Object LOCK = new Object();

    /**
     * Static and shared by the listener and the reporters; it stays false until start runs.
     */
    private static boolean authorized = false;

    private static volatile ReportPermissionManger INSTANCE = null;

    private UserAuthorizedReportChangeListener listener = null;

    private ReportPermissionManger() {
    }

    public static ReportPermissionManger getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new ReportPermissionManger();
                }
            }
        }
        return INSTANCE;
    }

    static boolean isAuthorized() {
        return authorized;
    }

    private void loadAuthorization() {
        final boolean isImprovePlanOn = ProtocolPref.getInstance().isImprovementPlan();
        final boolean isProtocolAgreed = ProtocolPref.getInstance().isPrivacyProtocolAgreed();
        // Sets the flag without clearing any tables, even when the result is false; only a later
        // change seen by refreshAuthorization clears data.
        authorized = isImprovePlanOn && isProtocolAgreed;
        Logger.info(TAG, "init " + "isImprovementPlanOn:" + isImprovePlanOn
                + ",isProtocolAgreed:" + isProtocolAgreed);
    }

    static void refreshAuthorization() {

        final boolean isImprovePlanOn = ProtocolPref.getInstance().isImprovementPlan();
        final boolean isProtocolAgreed = ProtocolPref.getInstance().isPrivacyProtocolAgreed();

        boolean changedAuthorized = isImprovePlanOn && isProtocolAgreed;
        Logger.debug(TAG, "onUserExperienceOrProtocolSwitchChanged "
                + "isImprovementPlanOn:" + isImprovePlanOn
                + ",isProtocolAgreed:" + isProtocolAgreed);

        // When permission is unchanged the method returns early, so repeated preference writes do
        // nothing.
        if (authorized == changedAuthorized) {
            return;
        }
        Logger.debug(TAG, "user Authorized value changed:" + changedAuthorized);

        // Only a switch to off clears data; turning permission on just stores true.
        if (!changedAuthorized) {
            File dataBase = ChocolateApp.getInstance().getDatabasePath(ReportDbHelper.CHOCOLATE_REPORT_DB);
            // The file is checked first because clearTable opens the database writable and would
            // otherwise create it just to empty it.
            if (dataBase != null && dataBase.exists()) {
                // The clear runs on the shared AsyncTask pool, so authorized is already false
                // before the tables are empty.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "UnAuthorized,clear database!");
                        for (String tableName: ReportDbHelper.tableNames) {
                            ReportDbHelper.getInstance().clearTable(tableName);
                        }
                    }
                });
            } else {
                Logger.info(TAG, "UnAuthorized,database null!");
            }
        }
        authorized = changedAuthorized;
    }

    private static class UserAuthorizedReportChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to any other preference key are ignored.
            if ("ime_privacy_protocol".equals(key) || "improvement_plan".equals(key)) {
                refreshAuthorization();
            }
        }
    }

    private void registerListener() {
        if (listener != null) {
            ProtocolPref.getInstance().registerListener(listener);
        }
    }

    private void unregisterListener() {
        if (listener != null) {
            ProtocolPref.getInstance().unregisterListener(listener);
            // Dropping the reference makes a second stop do nothing.
            listener = null;
        }
    }

    public void start() {
        synchronized (LOCK) {
            loadAuthorization();
            // A new listener is built on each start.
            listener = new UserAuthorizedReportChangeListener();
            registerListener();
        }
    }

    public void stop() {
        unregisterListener();
    }
}
