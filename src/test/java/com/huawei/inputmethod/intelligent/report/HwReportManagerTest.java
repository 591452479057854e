package com.huawei.inputmethod.intelligent.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Usage reports and ReportProvider, with the collector on loopback (the address GRS gives). */
@RunWith(RobolectricTestRunner.class)
public class HwReportManagerTest {
    private static final String AUTHORITY = "content://com.huawei.inputmethod.intelligent.report/";
    private static final int QWERTY = 285282560;
    private final MockWebServer collector = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        collector.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().equals("/hianalytics/events") ? 200 : 404);
            }
        });
        collector.start();
        System.setProperty("grs.url", "http://127.0.0.1:" + collector.getPort());
        TestDevice.freshProcess();
        TestDevice.screen(true);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("grs.url");
        collector.shutdown();
    }

    /** The user agrees; the next background task pulls the routes, which gives the reports their collector. */
    private void agree(boolean improvementPlan) throws Exception {
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        ProtocolPref.getInstance().setImprovementPlan(improvementPlan);
        TestDevice.broadcast(Intent.ACTION_SCREEN_ON);
        TestDevice.backgroundTaskDue();
    }

    private static int count(String table, String column, String where, String arg) {
        try (Cursor c = TestDevice.app().getContentResolver().query(Uri.parse(AUTHORITY + table),
                new String[] {column}, where, new String[] {arg}, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void keysAndEventsAreCountedThenSentToTheCollectorWhenTheScreenGoesOff() throws Exception {
        agree(true);
        for (int i = 0; i < 50; i++) {
            HwReportManager.getInstance().reportKeyPress("q", QWERTY, 1);
            HwReportManager.getInstance().reportFunctionEvent(205, 1);
        }
        TestDevice.await("key rows", () -> count("report_key_event", "tkey_clickcount", "tkey_keyname=?", "q") == 50);
        TestDevice.await("event rows", () -> count("report_cached_event", "event_count", "event_id=?", "205") == 50);

        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.screen(false);
        TestDevice.wifi(false);
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.drainTasks();
        assertEquals("a late screen-off or no Wi-Fi sends nothing", 0, collector.getRequestCount());
        assertEquals(50, count("report_key_event", "tkey_clickcount", "tkey_keyname=?", "q"));

        TestDevice.wifi(true);
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.drainTasks();
        StringBuilder sent = new StringBuilder();
        for (RecordedRequest r; (r = collector.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            sent.append(r.getBody().readUtf8());
        }
        assertTrue(sent.toString(), sent.toString().contains(
                "\"eventId\":\"501\",\"time\"") && sent.toString().contains("\"keyName\":\"q\""));
        assertTrue(sent.toString().contains("\"clickCount\":\"50\""));
        assertTrue(sent.toString().contains("{\"imeVersion\"") && sent.toString().contains("\"result\":\"50\""));
        assertEquals(0, count("report_key_event", "count(*)", "tkey_keyname=?", "q"));
    }

    @Test
    public void nothingIsCountedWithoutTheImprovementPlanAndLeavingItClearsTheTables() throws Exception {
        agree(false);
        for (int i = 0; i < 50; i++) {
            HwReportManager.getInstance().reportKeyPress("w", QWERTY, 2);
        }
        ProtocolPref.getInstance().setImprovementPlan(true);
        for (int i = 0; i < 50; i++) {
            HwReportManager.getInstance().reportKeyPress("w", QWERTY, 2);
        }
        TestDevice.await("key rows", () -> count("report_key_event", "tkey_path2count", "tkey_keyname=?", "w") == 50);

        ProtocolPref.getInstance().setImprovementPlan(false);
        TestDevice.await("cleared", () -> count("report_key_event", "count(*)", "tkey_keyname=?", "w") == 0);
    }

    @Test
    public void providerWorksOnTheDatabaseTheReportsKeep() {
        ContentValues values = new ContentValues();
        values.put("event_id", 301);
        values.put("event_count", 4);
        ReportDbHelper.getInstance().insertRow("report_cached_event", values);
        Uri table = Uri.parse(AUTHORITY + "report_cached_event");
        values.put("event_id", 302);
        assertTrue(TestDevice.app().getContentResolver().insert(table, values).toString().startsWith(table + "/"));
        values.put("event_count", 9);
        assertEquals(1, TestDevice.app().getContentResolver().update(table, values, "event_id=?", new String[] {"302"}));
        assertEquals(4, count("report_cached_event", "event_count", "event_id=?", "301"));
        assertEquals(9, count("report_cached_event", "event_count", "event_id=?", "302"));
        assertEquals(2, TestDevice.app().getContentResolver().delete(table, "event_id>?", new String[] {"300"}));
    }
}
