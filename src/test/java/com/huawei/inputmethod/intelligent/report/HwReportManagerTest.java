/*
 * Checks HwReportManager counting key presses and function events into report tables, readable
 * through the ReportProvider under AUTHORITY. Counts are sent to ImeServerStandIn when the screen
 * goes off on Wi-Fi, and the key rows are emptied once sent. Counting needs both the privacy
 * agreement and the improvement plan, and leaving the plan clears the tables. The last test writes
 * through ReportDbHelper and the provider together to show they share one database.
 */
package com.huawei.inputmethod.intelligent.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.standin.ImeServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Usage reports and the ReportProvider, with the collector (the IME server stand-in) at the address GRS gives. */
@RunWith(RobolectricTestRunner.class)
public class HwReportManagerTest {
    /**
     * Table names are appended to this to form each table's URI.
     */
    private static final String AUTHORITY = "content://com.huawei.inputmethod.intelligent.report/";
    /**
     * Passed as the layout argument of every key report; the number is used as it stands.
     */
    private static final int QWERTY = 285282560;
    private ImeServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = ImeServerStandIn.start(0);
        // Set before freshProcess so the routes pulled after agreement point at this server.
        System.setProperty("grs.url", server.url());
        TestDevice.freshProcess();
        TestDevice.screen(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("grs.url");
        server.stop();
    }

    /** The user agrees; the next background task pulls the routes, which gives the reports their collector. */
    private void agree(boolean improvementPlan) throws Exception {
        // Consent and plan are set before the screen-on broadcast and the due task, so that task
        // pulls routes with consent in place.
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        ProtocolPref.getInstance().setImprovementPlan(improvementPlan);
        TestDevice.broadcast(Intent.ACTION_SCREEN_ON);
        TestDevice.backgroundTaskDue();
    }

    /**
     * Reads one column of the first row with one selection argument; returns 0 when no row
     * matches. A count(*) on an empty match gives 0 from its single row, and a plain column query
     * gives 0 because there is no row.
     */
    private static int count(String table, String column, String where, String arg) {
        try (Cursor c = TestDevice.app().getContentResolver().query(Uri.parse(AUTHORITY + table),
                new String[] {column}, where, new String[] {arg}, null)) {
            // The cursor is closed by try-with-resources even when moveToFirst fails.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * 50 presses of "q" with 1 as the third argument, and 50 events with id 205 and count 1 each.
     */
    private static void press50() {
        for (int i = 0; i < 50; i++) {
            HwReportManager.getInstance().reportKeyPress("q", QWERTY, 1);
            HwReportManager.getInstance().reportFunctionEvent(205, 1);
        }
    }

    @Test
    public void keysAndEventsAreCountedThenSentToTheCollectorWhenTheScreenGoesOff() throws Exception {
        // before the privacy consent nothing is counted and nothing reaches the collector
        press50();
        TestDevice.wifi(true);
        TestDevice.broadcast(Intent.ACTION_SCREEN_ON);
        TestDevice.backgroundTaskDue();
        TestDevice.screen(false);
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.drainTasks();
        assertEquals(0, count("report_key_event", "count(*)", "tkey_keyname=?", "q"));
        assertTrue(server.events().isEmpty());

        TestDevice.screen(true);
        agree(true);
        press50();
        // Writes are asynchronous, hence the wait; a click count of 50 in one row shows presses
        // accumulate into a single row per key.
        TestDevice.await("key rows", () -> count("report_key_event", "tkey_clickcount", "tkey_keyname=?", "q") == 50);
        // The 50 events likewise add up into one cached row for id 205.
        TestDevice.await("event rows", () -> count("report_cached_event", "event_count", "event_id=?", "205") == 50);

        // The first SCREEN_OFF comes while the screen is still on; the second comes with the
        // screen off but no Wi-Fi. Neither may send.
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.screen(false);
        TestDevice.wifi(false);
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.drainTasks();
        assertTrue("a late screen-off or no Wi-Fi sends nothing", server.events().isEmpty());
        // The row survives the refused sends with its full count.
        assertEquals(50, count("report_key_event", "tkey_clickcount", "tkey_keyname=?", "q"));

        TestDevice.wifi(true);
        // With the screen off and Wi-Fi back, this broadcast triggers the send.
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.drainTasks();
        TestDevice.await("sent", () -> !server.events().isEmpty());
        String sent = server.events().toString();
        // The payload carries the key name, the click count 50 and an event with result 50.
        assertTrue(sent, sent.contains(
                "\"eventId\":\"501\",\"time\"") && sent.contains("\"keyName\":\"q\""));
        assertTrue(sent.contains("\"clickCount\":\"50\""));
        assertTrue(sent.contains("{\"imeVersion\"") && sent.contains("\"result\":\"50\""));
        // Key rows are deleted once sent.
        assertEquals(0, count("report_key_event", "count(*)", "tkey_keyname=?", "q"));
    }

    @Test
    public void nothingIsCountedWithoutTheImprovementPlanAndLeavingItClearsTheTables() throws Exception {
        // Agreed without the plan, so the first 50 presses must not be counted.
        agree(false);
        for (int i = 0; i < 50; i++) {
            HwReportManager.getInstance().reportKeyPress("w", QWERTY, 2);
        }
        ProtocolPref.getInstance().setImprovementPlan(true);
        for (int i = 0; i < 50; i++) {
            HwReportManager.getInstance().reportKeyPress("w", QWERTY, 2);
        }
        // Only the 50 presses made after joining the plan count; with 2 as the third argument they
        // go to tkey_path2count.
        TestDevice.await("key rows", () -> count("report_key_event", "tkey_path2count", "tkey_keyname=?", "w") == 50);

        ProtocolPref.getInstance().setImprovementPlan(false);
        // Leaving the plan empties the key table.
        TestDevice.await("cleared", () -> count("report_key_event", "count(*)", "tkey_keyname=?", "w") == 0);
    }

    @Test
    public void providerWorksOnTheDatabaseTheReportsKeep() {
        ContentValues values = new ContentValues();
        values.put("event_id", 301);
        values.put("event_count", 4);
        // This row goes straight through ReportDbHelper; the provider must still see it when
        // counting and deleting.
        ReportDbHelper.getInstance().insertRow("report_cached_event", values);
        Uri table = Uri.parse(AUTHORITY + "report_cached_event");
        values.put("event_id", 302);
        // The provider returns the table URI followed by a row segment.
        assertTrue(TestDevice.app().getContentResolver().insert(table, values).toString().startsWith(table + "/"));
        // The reused values still carry event_id 302, so the update touches exactly that row.
        values.put("event_count", 9);
        assertEquals(1, TestDevice.app().getContentResolver().update(table, values, "event_id=?", new String[] {"302"}));
        assertEquals(4, count("report_cached_event", "event_count", "event_id=?", "301"));
        assertEquals(9, count("report_cached_event", "event_count", "event_id=?", "302"));
        // event_id > 300 matches both rows, the helper's 301 and the provider's 302.
        assertEquals(2, TestDevice.app().getContentResolver().delete(table, "event_id>?", new String[] {"300"}));
    }
}
