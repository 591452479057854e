/*
 * Covers the privacy agreement flows: agreeing and withdrawing from the About screen's menu, the
 * privacy page's status line, a settings switch that needs both the agreement and a runtime
 * permission, and the improvement-plan switch. Each test turns online features off first. It then
 * drives screens by hand: started intents are read from the shadows, the target activities are
 * built from them, and results are passed back with receiveResult. The order of these steps
 * follows the hand-off between screens.
 */
package com.huawei.inputmethod.intelligent.activity;

import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.open;
import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.text.Layout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.fragment.DictSettingFragment;
import com.huawei.inputmethod.intelligent.activity.fragment.ImprovementPlanPreferenceFragment;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.ImeRequest;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementTest {
    @Before
    public void freshProcess() throws Exception {
        // each test is a new start of the app: the agreement store is opened anew, not kept from an earlier test
        Field instance = ProtocolPref.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // ProtocolPref's instance field must be static and non-final for this reset to take.
        instance.set(null, null);
    }

    /** Chooses the About screen's menu entry and confirms its dialog; returns the entry's title. */
    private static String confirmAboutMenu(ActivityController<AboutSettingActivity> about) {
        // The pause and resume run before the menu is built, because the title of item 0 changes
        // with the stored agreement, agree before and disagree after, as the second test checks.
        about.pause().resume();
        Menu menu = new RoboMenu(about.get());
        about.get().onCreateOptionsMenu(menu);
        String title = menu.getItem(0).getTitle().toString();
        about.get().onOptionsItemSelected(menu.getItem(0));
        // The positive button confirms; idling lets work the dialog posted finish before the
        // caller reads the state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return title;
    }

    /** Touches the About screen's privacy statement link; returns the last line of the page it opens, as drawn. */
    private static String privacyPageStatus(AboutSettingActivity about) {
        // Cleared so that getNextStartedActivity below returns the page this touch opens, not a
        // screen started earlier, such as the permission request after agreeing.
        shadowOf(about).clearNextStartedActivities();
        TextView link = about.findViewById(R.id.policy_tv);
        Layout layout = link.getLayout();
        // Aims at the middle of the first text line. For a 400 px line with 20 px left padding, x
        // = 20 + 400 / 2 = 220. This hits the link only if it sits on that first line.
        float x = link.getTotalPaddingLeft() + layout.getLineWidth(0) / 2;
        float y = link.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap on the text.
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Activity page = Robolectric.buildActivity(ImePrivacyPolicyActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // Expects the content view's first child to be a container whose first child is the drawn
        // TextView; getLayout is set only after setup has laid it out.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String shown = ((TextView) scroll.getChildAt(0)).getLayout().getText().toString();
        // Keeps only the text after the last newline; with no newline, lastIndexOf gives -1 and
        // the whole text is returned.
        return shown.substring(shown.lastIndexOf('\n') + 1);
    }

    @Test
    public void privacyPageShowsNotAgreedThenTheAgreementWithItsTime() {
        Settings.getInstance().setOnlineFeaturesEnabled(false);
        ActivityController<AboutSettingActivity> about = Robolectric.buildActivity(AboutSettingActivity.class).setup();
        assertEquals(about.get().getString(R.string.privacy_not_agreed), privacyPageStatus(about.get()));
        confirmAboutMenu(about);
        String agreed = about.get().getString(R.string.privacy_agreed);
        String status = privacyPageStatus(about.get());
        // The status must be the agreed label, a colon, then a time in the form yyyy-MM-dd
        // HH:mm:ss.
        assertTrue(status, status.matches(agreed + ": \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aboutAgreesAndWithdrawingStopsWhatTheAgreementGates() throws Exception {
        Settings.getInstance().setOnlineFeaturesEnabled(false);
        ActivityController<AboutSettingActivity> about = Robolectric.buildActivity(AboutSettingActivity.class).setup();
        // Before agreeing, the menu entry offers agreement.
        assertEquals(about.get().getString(R.string.agree_privacy), confirmAboutMenu(about));
        assertTrue(ProtocolPref.getInstance().isPrivacyProtocolAgreed());
        // Agreeing also turns cloud candidates on.
        assertTrue(Settings.getInstance().isCloudCandidate());
        Intent ask = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // After agreeing, the About screen asks for permissions with on_protocol_update set to
        // all.
        assertEquals("all", ask.getStringExtra("on_protocol_update"));

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{}"));
            String url = server.url("/input/cloudinput/v1/getword").toString();
            new ImeRequest().setUrl(url).syncSend(String.class);
            // With the agreement in place, the request reaches the mock server, which counts one
            // request.
            assertEquals(1, server.getRequestCount());

            // These two gated settings are turned on first, so that withdrawing can be seen to
            // turn them off.
            ProtocolPref.getInstance().setImprovementPlan(true);
            Settings.getInstance().setAllowVisitContactsDict(true);
            assertEquals(about.get().getString(R.string.disagree_privacy), confirmAboutMenu(about));
            assertFalse(ProtocolPref.getInstance().isPrivacyProtocolAgreed());
            assertFalse(ProtocolPref.getInstance().isImprovementPlan());
            assertFalse(Settings.getInstance().isCloudCandidate());
            assertFalse(Settings.getInstance().isAllowVisitContactsDict());
            // After withdrawing, the contacts permission counts as one to request again.
            assertTrue(PermissionUtils.shouldRequestPermission("contacts_dict"));
            assertNull(new ImeRequest().setUrl(url).syncSend(String.class));
            // syncSend returned null and the count is still 1, so the withdrawn agreement stopped
            // the request before it reached the server.
            assertEquals(1, server.getRequestCount());
        }
    }

    @Test
    public void gatedSwitchAsksForAgreementAndPermissionBeforeItTurnsOn() {
        Settings.getInstance().setOnlineFeaturesEnabled(false);
        PreferenceFragment dict = open(DictSettingFragment.class);
        tap(dict, "allow_visit_contacts_dict");
        TwoStatePreference contacts = (TwoStatePreference) dict.findPreference("allow_visit_contacts_dict");
        // The tap does not turn the switch on; it opens the agreement screen, whose type extra
        // names the gated item.
        assertFalse(contacts.isChecked());
        Intent protocol = shadowOf(dict.getActivity()).getNextStartedActivity();
        assertEquals("contacts_dict", protocol.getStringExtra("type"));
        // the user first cancels the agreement: the switch stays off
        UserProtocolActivity cancelled = Robolectric.buildActivity(UserProtocolActivity.class, protocol).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.isFinishing());
        assertFalse(ProtocolPref.getInstance().isPrivacyProtocolAgreed());
        // The cancelled screen's result code is passed back to the settings screen by hand, and
        // the switch stays off.
        shadowOf(dict.getActivity()).receiveResult(protocol, shadowOf(cancelled).getResultCode(), null);
        assertFalse(contacts.isChecked());

        // then agrees and grants the permission
        ActivityController<UserProtocolActivity> dialogScreen = Robolectric.buildActivity(UserProtocolActivity.class, protocol).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ProtocolPref.getInstance().isPrivacyProtocolAgreed());
        Intent ask = shadowOf(dialogScreen.get()).getNextStartedActivity();

        ActivityController<PermissionsActivity> permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(permissions.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Granted in the shadow before the callback is invoked, so the system's grant state and
        // the reported result agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        permissions.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(permissions.get()).getResultCode());

        // Results travel back up the chain by hand: permission screen to agreement screen, then
        // agreement screen to settings. Only after the last hand-off is the switch on.
        shadowOf(dialogScreen.get()).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(dialogScreen.get()).getResultCode());
        shadowOf(dict.getActivity()).receiveResult(protocol, Activity.RESULT_OK, null);
        assertTrue(contacts.isChecked());
        assertTrue(Settings.getInstance().isAllowVisitContactsDict());
    }

    @Test
    public void improvementPlanNeedsTheAgreementFirst() {
        Settings.getInstance().setOnlineFeaturesEnabled(false);
        ProtocolPref.getInstance().setImprovementPlan(false);
        PreferenceFragment plan = open(ImprovementPlanPreferenceFragment.class);
        tap(plan, "improvement_plan");
        assertFalse(ProtocolPref.getInstance().isImprovementPlan());
        assertEquals(UserProtocolActivity.class.getName(),
                shadowOf(plan.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // With online features on, the same tap turns the plan on directly.
        Settings.getInstance().setOnlineFeaturesEnabled(true);
        tap(plan, "improvement_plan");
        assertTrue(ProtocolPref.getInstance().isImprovementPlan());
    }
}
