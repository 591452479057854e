/*
 * Runs smart reply end to end. A message is received through SmartHost, and the keyboard's
 * candidate bar is read through ImeHost before and after the model is downloaded from the smart
 * assistant screen. The download is watched through the button label, polled for up to 20 seconds
 * of real time with the main looper idled between checks, so that work posted back to the main
 * thread can update the label. Each replyBar call starts a new host, so the second call repeats
 * the keyboard coming up.
 */
package com.huawei.inputmethod.intelligent.activity;

import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.open;
import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceFragment;
import android.text.InputType;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.SmartHost;
import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.activity.fragment.WisdomAssistSettingFragment;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;
import com.huawei.support.widget.HwDownLoadWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Smart reply: Download in the smart assistant settings installs the model, which then answers a received message. */
@RunWith(RobolectricTestRunner.class)
public class SmartReplyDownloadTest {
    /** The label of the smart reply row's download button. */
    private static String label(PreferenceFragment screen) {
        // The label is the text of the bar's percentage view, which the test expects to read
        // download before the click and downloaded after it.
        HwDownLoadWidget bar = (HwDownLoadWidget) row(screen, "smart_reply_pref").findViewById(R.id.download_bar);
        return ((TextView) bar.getPercentage()).getText().toString();
    }

    /** The bar of an empty reply field after the keys; the pinyin keyboard asks the ContentSensor app for the chat. */
    private static List<String> replyBar(String... keys) throws InterruptedException {
        // After the host starts and after each key, the main looper is idled several times, so
        // work that posts further work has run before the bar is read.
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        for (int i = 0; i < 8; i++) {
            host.idle();
        }
        for (String key : keys) {
            host.touch(ImeHost.codeOf(key));
            for (int i = 0; i < 8; i++) {
                host.idle();
            }
        }
        return host.candidates();
    }

    @Test
    public void downloadInstallsTheModelWhoseRepliesThenFillTheBar() throws Exception {
        UserProtocolDialogUtil.agreeProtocol();
        SmartHost.routeToImeServer();
        // The protocol, the routing, the smart candidate permissions, the NLU install and wifi are
        // all set first, so the download and the replies are not stopped by any of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getPermissionsByType("smart_candidate"));
        SmartHost.agreeAndInstallNlu();
        TestDevice.wifi(true);
        SmartHost.receive("周末一起去爬山");
        // English, then pinyin: the first ask binds the app; back to English, then pinyin again: the chat is read
        assertFalse(replyBar("lang", "lang", "lang").contains("好啊，一起去"));

        PreferenceFragment screen = open(WisdomAssistSettingFragment.class);
        String downloaded = screen.getString(R.string.downloaded);
        assertEquals(screen.getString(R.string.download), label(screen));
        row(screen, "smart_reply_pref").findViewById(R.id.download_bar).performClick();
        // A deadline in real time. The loop stops early once the label reads downloaded, and the
        // assert after it reports a timeout.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!label(screen).equals(downloaded) && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(downloaded, label(screen));
        List<String> bar = replyBar(); // the pinyin keyboard comes up again
        // The two replies must be the first two candidates, in either order. The whole bar is the
        // message on failure.
        assertTrue(bar.toString(), bar.subList(0, 2).containsAll(Arrays.asList("好啊，一起去", "几点出发？")));
    }
}
