/*
 * Sets up a device with the speech suite package installed and enabled, a microphone feature and
 * RECORD_AUDIO, starts an ImeHost on a text field, then presses the voice key and feeds phrases
 * through SpeechServiceUtil.hear. With online voice input on, the key opens a PopupWindow; with it
 * off, an overlay inside the input view covers the keyboard. The tests cover typed text, dropping
 * an utterance on cancel, the session timeout message, the no-network state, and a missing
 * permission or package. All waits advance the main looper, so times are simulated milliseconds.
 */
package com.huawei.inputmethod.intelligent.model.voiceinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.PermissionsActivity;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.iflytek.business.speech.SpeechServiceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The voice key starts the speech-suite recogniser and the words it hears are typed into the editor. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp before the settings change, so each test presses keys on an already running
     * input view.
     */
    private ImeHost host;

    @Before
    public void setUp() {
        // as on a device: the speech suite is installed, there is a microphone and recording is granted
        PackageInfo suite = new PackageInfo();
        suite.packageName = "com.iflytek.speechsuite";
        suite.applicationInfo = new ApplicationInfo();
        suite.applicationInfo.packageName = suite.packageName;
        suite.applicationInfo.enabled = true;
        // The package must be installed, enabled and paired with the microphone feature; the last
        // test removes it to show the key depends on it.
        shadowOf(app.getPackageManager()).installPackage(suite);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // the user agrees to the protocol, then turns online voice input on
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        // After agreement, voice input must not ask for a permission, since RECORD_AUDIO is
        // already granted.
        assertFalse(PermissionUtils.shouldRequestPermission("voice_input"));
        Settings.getInstance().setOnlineVoiceInput(true);
    }

    private void idle(int ms) {
        // Runs the main-looper tasks due within ms of simulated time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private PopupWindow pressVoiceKey() {
        // touch returns false when the layout has no key with that code, which the message
        // reports.
        assertTrue("no voice key", host.touch(-103));
        idle(100);
        // Null when no popup was shown; the permission and package checks rely on that.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void voiceKeyTypesWhatIsSaidCancelDropsAnUtteranceAndTheNextOneWorks() {
        // Heard before the key is pressed, so it must never reach the editor; the later text check
        // proves it was dropped.
        SpeechServiceUtil.hear("之前"); // said before voice input listens: nothing records it
        PopupWindow popup = pressVoiceKey();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals(View.VISIBLE, visibility(content, R.id.voice_interaction_area));
        assertEquals(View.VISIBLE, visibility(content, R.id.voice_off_view));
        assertEquals(View.GONE, visibility(content, R.id.voice_no_network));

        SpeechServiceUtil.hear("你好 世界");
        // 1500 ms lets the recognised words be committed.
        idle(1500);
        assertEquals("你好 世界", host.text());

        // Heard, then cancelled after only 100 ms with the keyboard button: the popup closes and
        // the text stays unchanged.
        SpeechServiceUtil.hear("不要");
        idle(100);
        content.findViewById(R.id.voice_keyboard_view).performClick();
        idle(1500);
        assertFalse(popup.isShowing());
        assertEquals("你好 世界", host.text());

        assertTrue(pressVoiceKey().isShowing());
        SpeechServiceUtil.hear("再见");
        idle(1500);
        // The new words follow the earlier text with no separator added.
        assertEquals("你好 世界再见", host.text());
        content.findViewById(R.id.voice_keyboard_view).performClick();
        idle(100);
    }

    @Test
    public void withOnlineVoiceOffTheOverlayTypesWhatIsSaidAndClosesOnTheKeyboardButton() {
        Settings.getInstance().setOnlineVoiceInput(false);
        // Measured before the press, so the overlay can be compared with the keyboard it covers.
        int keyboardHeight = host.keyboardView().getHeight();
        pressVoiceKey();
        View overlay = host.inputView.findViewById(R.id.overlay_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, visibility(overlay, R.id.voice_interaction_area));
        // Lays out the view again so getHeight reflects the overlay's size.
        host.layout();
        assertTrue(overlay.getHeight() + " px", overlay.getHeight() >= keyboardHeight);

        SpeechServiceUtil.hear("语音");
        idle(1500);
        assertEquals("语音", host.text());

        overlay.findViewById(R.id.voice_keyboard_view).performClick();
        idle(100);
        assertEquals(View.GONE, overlay.getVisibility());
        // Closing the overlay brings the normal input layout back.
        assertEquals(View.VISIBLE, visibility(host.inputView, R.id.input_layout));
    }

    @Test
    public void silenceEndsTheOverlayWithTheProgramsMessageAfterTheSessionTimeout() {
        Settings.getInstance().setOnlineVoiceInput(false);
        // Calls onKey directly, without the 100 ms idle in pressVoiceKey, so the timings below
        // count from the key event.
        host.ime.onKey(-103, null);
        View overlay = host.inputView.findViewById(R.id.overlay_container);
        // At 7900 ms the overlay is still open and no message has appeared.
        idle(7900);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(200);
        // At 8100 ms the message is shown, so the timeout falls between 7900 and 8100 ms.
        assertEquals(app.getString(R.string.voice_service_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(1000);
        // The overlay stays up with the message and is gone within a further 1000 ms, at 9100 ms.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, visibility(host.inputView, R.id.input_layout));
    }

    @Test
    public void withoutNetworkThePopupShowsTheNoNetworkStateAndDoesNotListen() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means no network, so the popup opens in its no-network state.
        shadowOf(cm).setActiveNetworkInfo(null);
        PopupWindow popup = pressVoiceKey();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, visibility(popup.getContentView(), R.id.voice_no_network));
        assertEquals(View.GONE, visibility(popup.getContentView(), R.id.voice_off_view));
    }

    @Test
    public void voiceKeyNeedsTheMicrophonePermissionAndTheSpeechSuite() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Without the microphone permission no popup appears; PermissionsActivity is started
        // instead.
        assertNull(pressVoiceKey());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission back but the speech suite removed, the key shows the
        // service-unavailable message and again opens no popup.
        shadowOf(app.getPackageManager()).deletePackage("com.iflytek.speechsuite");
        assertNull(pressVoiceKey());
        assertEquals(app.getString(R.string.voice_service_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
