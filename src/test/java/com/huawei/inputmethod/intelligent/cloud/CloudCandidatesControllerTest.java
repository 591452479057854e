/*
 * Tests the cloud candidate controller against the IME server route. Results come back as messages
 * with what 1023 to a Handler on the main looper, which copies each one into a queue. next() waits
 * for up to 20 seconds, idling the main looper, then checks what. arg1 is a result code: 1 with
 * word and pinyin when the server answers, 6 for input that is not pinyin, and 4 when the setting
 * is off. setUp installs NLU and sets the route before building the controller, and tearDown stops
 * it.
 */
package com.huawei.inputmethod.intelligent.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.text.InputType;
import android.os.Looper;
import android.os.Message;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.SmartHost;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Typed pinyin is sent to the IME server's getword; its first word comes back to the input method (what 1023). */
@RunWith(RobolectricTestRunner.class)
public class CloudCandidatesControllerTest {
    private final LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
    private CloudCandidatesController controller;

    @Before
    public void setUp() throws Exception {
        SmartHost.agreeAndInstallNlu();
        SmartHost.routeToImeServer();
        controller = new CloudCandidatesController(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) makes a copy, because the looper recycles the original once
                // handleMessage returns, which would clear its fields in the queue.
                got.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() {
        controller.stop();
    }

    private Message next() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (got.isEmpty() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // After a timeout, poll returns null and msg.what throws, which fails the test.
        Message msg = got.poll();
        assertEquals(1023, msg.what);
        return msg;
    }

    @Test
    public void typedPinyinShowsTheServersFirstWord() throws Exception {
        assertTrue(controller.isEnabled());
        controller.query(1, "nihao", "com.example.chat");
        Message msg = next();
        assertEquals(1, msg.arg1);
        assertEquals("你好", msg.getData().getString("word"));
        assertEquals("nihao", msg.getData().getString("pinyin"));
    }

    /** Through the input method: pinyin typed on the Chinese keyboard gets the server's word, which the engine lacks, on the bar. */
    @Test
    public void typedPinyinGetsTheCloudWordOnTheBar() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // The lang key switches to the Chinese keyboard before the letters are typed one at a
        // time.
        host.touch(ImeHost.codeOf("lang"));
        for (char c : "banhao".toCharArray()) {
            host.touch(c);
        }
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!host.candidates().contains("办好") && System.nanoTime() < end) {
            host.idle();
        }
        // The cloud word is expected in position 1 of the bar.
        assertEquals("办好", host.candidates().get(1));
    }

    /** Not pinyin: refused at once (6); online features turned off: the setting is off and the server is not asked (4). */
    @Test
    public void invalidPinyinAndWithdrawnConsentGiveNoWord() throws Exception {
        controller.query(1, "Ni Hao", "com.example.chat");
        assertEquals(6, next().arg1);
        Settings.getInstance().setOnlineFeaturesEnabled(false);
        // The controller is told of the change by the key "cloud_candidate", and the test relies
        // on this call to make isEnabled false.
        controller.onSettingChanged("cloud_candidate");
        assertFalse(controller.isEnabled());
        controller.query(1, "wohenhao", "com.example.chat");
        assertEquals(4, next().arg1);
    }
}
