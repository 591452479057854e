/*
 * Drives ConfigManager against an ImeServerStandIn whose address reaches the route lookup through
 * the grs.url system property. publish() builds a new version of the
 * "input_method_sensitive_words" resource from the app's own sensitive word list with one word
 * added. One test checks that the background path (screen off, charging, Wi-Fi) installs a new
 * version and that association candidates change. The others drive forced downloads through a
 * progress listener and expect failure on a refused size, a package changed after its digest, a
 * path outside the folder, or a switch away from Wi-Fi. The events queue, the networkMoved latch
 * and the beforeConfirm hook are shared between the listener and the test thread.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.standin.ImeServerStandIn;
import com.huawei.inputmethod.intelligent.util.SmartUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Union resources from the configuration server (the IME server stand-in at the configUpdate address GRS gives). */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * Resource id for every call to the server and ConfigManager; the installed version is also
     * read from MiscPref under this key.
     */
    private static final String RES = "input_method_sensitive_words";
    /**
     * Listener events in arrival order: Integer progress, Long size, and a Boolean result (TRUE
     * success, FALSE failure).
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Holds every positive progress callback for up to 20 seconds, so a download can be caught
     * mid-transfer. Counting it down releases the callbacks, and it never re-arms.
     */
    private final CountDownLatch networkMoved = new CountDownLatch(1);
    private ImeServerStandIn server;
    /**
     * Runs inside onBytesProgress just before the answer is given, so a test can change the server
     * between the size prompt and the confirmation.
     */
    private Runnable beforeConfirm = () -> { };

    /** Publishes the app's sensitive word list with the word added, under the given file name. */
    private void publish(int version, String word, String name, int padding) throws Exception {
        // The path is relative, so it resolves against the working directory; the test must run
        // from the module root.
        JSONObject list = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/config/sensitive.txt")),
                StandardCharsets.UTF_8));
        list.getJSONArray("words").put(word);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(name, list.toString().getBytes(StandardCharsets.UTF_8));
        // Padding adds a second file of random bytes to the package. Seed 7 makes the bytes the
        // same on every run; the Wi-Fi test uses 200000 of them to get a body that is still moving
        // when the network changes.
        if (padding > 0) {
            byte[] pad = new byte[padding];
            new Random(7).nextBytes(pad);
            files.put("padding.bin", pad);
        }
        server.publish(RES, version, files);
    }

    @Before
    public void setUp() throws Exception {
        // grs.url is set before freshProcess so that routes pulled afterwards point at this
        // server.
        server = ImeServerStandIn.start(0);
        System.setProperty("grs.url", server.url());
        TestDevice.freshProcess();
        // Consent, screen on, Wi-Fi and a due background task together let the routes be pulled
        // before any test body runs.
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        TestDevice.screen(true);
        TestDevice.wifi(true);
        TestDevice.broadcast(Intent.ACTION_SCREEN_ON);
        TestDevice.backgroundTaskDue();
    }

    @After
    public void tearDown() {
        // Cleared so a later test class does not inherit this server's address.
        System.clearProperty("grs.url");
        server.stop();
    }

    /** The bar after "zhong" is typed on the pinyin keyboard and 中 picked: its association words. */
    private static List<String> associationsOfZhong() throws InterruptedException {
        // Fixes the layout the existing comment calls pinyin; the number is used as it stands.
        KeyboardStatePref.getInstance().setKeyboardLayout(285282560);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        for (char key : "zhong".toCharArray()) {
            host.touch(key);
        }
        // Idles up to 50 rounds until 中 appears among the candidates.
        for (int i = 0; i < 50 && !host.candidates().contains("中"); i++) {
            host.idle();
        }
        List<CandidateWord> words = host.ime.getCandidateViewContainer().getCurrentShowCandidateView().getSuggestions();
        // Picks the suggestion at the position where 中 sits in the bar's text list.
        host.ime.onCandidatePicked(words.get(host.candidates().indexOf("中")));
        // Waits until the bar is non-empty and no longer holds 中, meaning the association words
        // for the pick have replaced the pinyin candidates.
        for (int i = 0; i < 50 && (host.candidates().isEmpty() || host.candidates().contains("中")); i++) {
            host.idle();
        }
        return host.candidates();
    }

    @Test
    public void screenOffWhileChargingOnWifiDownloadsChecksAndInstallsTheNewVersion() throws Exception {
        // Baseline: 国 is offered before the update, so its absence later shows that the new list
        // took effect.
        assertTrue(associationsOfZhong().contains("国"));
        publish(2, "中国", "sensitive.txt", 0);
        // The device state is set before the SCREEN_OFF broadcast and the due task, so the
        // background check sees charging, screen off and Wi-Fi together.
        TestDevice.charging(true);
        TestDevice.screen(false);
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.backgroundTaskDue();
        // Installed means MiscPref now stores version 2 under RES.
        TestDevice.await("installed", () -> MiscPref.getInstance().getPrefs().getInt(RES, 0) == 2);
        // the new word is sensitive: the association that would end in it is no longer offered
        TestDevice.screen(true);
        List<String> bar = associationsOfZhong();
        assertFalse(bar.toString(), bar.contains("国"));
    }

    /** A forced (user) download as the settings screen runs it: the size is shown first, then the user answers. */
    private void startForcedDownload(final boolean confirm) {
        // Drops events left over from an earlier download so next() reads only this one.
        events.clear();
        ConfigManager.getInstance().registerProgressListener(RES, new OnProgressUpdateListener() {
            public void onProgress(int progress) {
                events.add(progress);
                try {
                    // Progress 0 waits with a zero timeout and returns at once; any positive
                    // progress blocks until networkMoved is counted down or 20 seconds pass.
                    networkMoved.await(progress > 0 ? 20 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            public void onBytesProgress(long size) {
                events.add(size);
                beforeConfirm.run();
                // Answers the size prompt with !confirm, so a confirming call passes false and a
                // refusing one passes true.
                ConfigManager.getInstance().setResDownloadEnabled(RES, !confirm, true);
            }

            public void onSuccess() { events.add(Boolean.TRUE); }

            public void onFailure() { events.add(Boolean.FALSE); }
        });
        // Results arrive only through the listener registered above.
        ConfigManager.getInstance().downloadRes(RES, false);
    }

    /** The next listener event of that type (progress above 0 only); null when none comes. */
    private <T> T next(Class<T> type) throws InterruptedException {
        // Each poll waits up to 20 seconds. Events of other types and Integer 0 are skipped; a
        // Long 0 is not skipped, because Integer.valueOf(0) never equals a Long. For a queue of 0,
        // 35, 1234L, TRUE, next(Boolean.class) returns TRUE.
        for (Object e; (e = events.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(e) && !Integer.valueOf(0).equals(e)) {
                return type.cast(e);
            }
        }
        return null;
    }

    private boolean forcedDownload(boolean confirm) throws Exception {
        startForcedDownload(confirm);
        // A size must come first. A missing event unboxes null and throws rather than failing the
        // assertion.
        assertTrue(next(Long.class) > 0);
        // Unboxing a null result throws, so a download that never finishes ends the test with an
        // exception.
        return next(Boolean.class);
    }

    @Test
    public void refusedSizeWrongDigestsAndPathsOutsideTheFolderInstallNothing() throws Exception {
        // Lets setUp's background work finish before the forced downloads start.
        TestDevice.drainTasks();
        // Released at once here, so no progress callback in this test waits.
        networkMoved.countDown();
        publish(2, "暗号乙", "sensitive.txt", 0);
        // Refused at the size prompt: the result must be failure.
        assertFalse(forcedDownload(false));
        // the package changes on the server after its digest was given
        beforeConfirm = () -> {
            try {
                publish(3, "暗号丙", "sensitive.txt", 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        assertFalse(forcedDownload(true));
        beforeConfirm = () -> { };
        // A file name that leaves the resource folder must make the install fail.
        publish(2, "暗号丁", "../sensitive.txt", 0);
        assertFalse(forcedDownload(true));
        // None of the three rejected words may have become sensitive.
        assertFalse(SmartUtils.containsSensitiveWord("暗号乙") || SmartUtils.containsSensitiveWord("暗号丙")
                || SmartUtils.containsSensitiveWord("暗号丁"));
        // The same version with a plain name succeeds, which shows the earlier failures came from
        // the package and not the setup.
        publish(2, "暗号己", "sensitive.txt", 0);
        assertTrue(forcedDownload(true));
        TestDevice.await("installed", () -> SmartUtils.containsSensitiveWord("暗号己"));
    }

    @Test
    public void aWifiOnlyDownloadStopsWhenTheNetworkChangesAwayFromWifi() throws Exception {
        // The latch is not counted down yet, so the first positive progress callback blocks the
        // download mid-transfer.
        TestDevice.drainTasks();
        publish(2, "暗号庚", "sensitive.txt", 200000);
        startForcedDownload(true);
        // Reaching a positive progress means transfer has started and is now held by the listener.
        assertTrue(next(Integer.class) > 0);
        // Wi-Fi goes off and the change is broadcast while the transfer is held; only then is the
        // latch released.
        TestDevice.wifi(false);
        TestDevice.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        networkMoved.countDown();
        // Compared with Boolean.FALSE, so a missing result fails the assertion instead of
        // throwing.
        assertEquals(Boolean.FALSE, next(Boolean.class));
        assertFalse(SmartUtils.containsSensitiveWord("暗号庚"));
    }
}
