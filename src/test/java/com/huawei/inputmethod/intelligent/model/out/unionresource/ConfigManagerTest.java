package com.huawei.inputmethod.intelligent.model.out.unionresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.SmartUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The configuration server and its file host on loopback (the configUpdate address GRS gives). */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private static final String RES = "input_method_sensitive_words";
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private ConfigServer config;

    /** Publishes sensitive.txt holding the word. */
    private void publish(String word, String name, boolean goodFileDigest, boolean goodZipDigest, int padding) throws Exception {
        config.publish("sensitive.txt", ("{\"words\":[\"" + word + "\"],\"areas\":[\"" + word + "区\"]}")
                .getBytes(StandardCharsets.UTF_8), name, goodFileDigest, goodZipDigest, padding);
    }

    @Before
    public void setUp() throws Exception {
        config = new ConfigServer(RES);
        System.setProperty("grs.url", config.address());
        TestDevice.freshProcess();
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        TestDevice.screen(true);
        TestDevice.wifi(true);
        TestDevice.broadcast(Intent.ACTION_SCREEN_ON);
        TestDevice.backgroundTaskDue();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("grs.url");
        config.server.shutdown();
    }

    @Test
    public void screenOffWhileChargingOnWifiDownloadsChecksAndInstallsTheNewVersion() throws Exception {
        publish("暗号甲", "sensitive.txt", true, true, 0);
        TestDevice.charging(true);
        TestDevice.screen(false);
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.backgroundTaskDue();
        TestDevice.await("installed", () -> SmartUtils.containsSensitiveWord("我的暗号甲"));
        assertTrue(config.served.toString(), config.served.contains("GET /files/" + RES + ".zip"));
        assertTrue(SmartUtils.containsSensitiveArea("暗号甲区"));
    }

    /** A forced (user) download as the settings screen runs it: the size is shown first, then the user answers. */
    private void startForcedDownload(final boolean confirm) {
        events.clear();
        ConfigManager.getInstance().registerProgressListener(RES, new OnProgressUpdateListener() {
            public void onProgress(int progress) { events.add(progress); }

            public void onBytesProgress(long size) {
                events.add(size);
                ConfigManager.getInstance().setResDownloadEnabled(RES, !confirm, true);
            }

            public void onSuccess() { events.add(Boolean.TRUE); }

            public void onFailure() { events.add(Boolean.FALSE); }
        });
        ConfigManager.getInstance().downloadRes(RES, false);
    }

    /** The next listener event of that type (progress above 0 only); null when none comes. */
    private <T> T next(Class<T> type) throws InterruptedException {
        for (Object e; (e = events.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(e) && !Integer.valueOf(0).equals(e)) {
                return type.cast(e);
            }
        }
        return null;
    }

    private boolean forcedDownload(boolean confirm) throws Exception {
        startForcedDownload(confirm);
        assertEquals(config.zip.length, (long) next(Long.class));
        return next(Boolean.class);
    }

    @Test
    public void refusedSizeWrongDigestsAndPathsOutsideTheFolderInstallNothing() throws Exception {
        TestDevice.drainTasks();
        publish("暗号乙", "sensitive.txt", true, true, 0);
        assertFalse(forcedDownload(false));
        assertFalse(config.served.toString(), config.served.contains("GET /files/" + RES + ".zip"));
        publish("暗号丙", "sensitive.txt", true, false, 0);
        assertFalse(forcedDownload(true));
        publish("暗号丁", "sensitive.txt", false, true, 0);
        assertFalse(forcedDownload(true));
        publish("暗号戊", "../sensitive.txt", true, true, 0);
        assertFalse(forcedDownload(true));
        assertFalse(SmartUtils.containsSensitiveWord("暗号乙") || SmartUtils.containsSensitiveWord("暗号丙")
                || SmartUtils.containsSensitiveWord("暗号丁") || SmartUtils.containsSensitiveWord("暗号戊"));
        publish("暗号己", "sensitive.txt", true, true, 0);
        assertTrue(forcedDownload(true));
        TestDevice.await("installed", () -> SmartUtils.containsSensitiveWord("暗号己"));
    }

    @Test
    public void aWifiOnlyDownloadStopsWhenTheNetworkChangesAwayFromWifi() throws Exception {
        TestDevice.drainTasks();
        publish("暗号庚", "sensitive.txt", true, true, 200000);
        startForcedDownload(true);
        assertTrue(next(Integer.class) > 0);
        TestDevice.wifi(false);
        TestDevice.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(next(Boolean.class));
        assertFalse(SmartUtils.containsSensitiveWord("暗号庚"));
    }
}
