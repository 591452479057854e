/*
 * Drives the settings activities in Robolectric the way a user would. The launcher goes from
 * enabling the keyboard to choosing it and then to the main settings list. Each main entry's
 * started intent is fed to SubSettingActivity, and the test checks the fragment named in the
 * intent. The about, policy and transfer activities are checked for their texts and for the
 * activity they start next. The static helpers are shared with the other settings tests. They read
 * a PreferenceFragment's rows from its ListView, so a screen must be shown, with its pending
 * fragment transactions run, before any of them is called.
 */
package com.huawei.inputmethod.intelligent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.fragment.ImprovementPlanPreferenceFragment;
import com.huawei.inputmethod.intelligent.activity.fragment.LaunchFragment;
import com.huawei.inputmethod.intelligent.activity.fragment.MainSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Keys of the main settings rows that each open a sub-screen. The main list is expected to
     * hold exactly these plus one row, about_setting, which starts AboutSettingActivity instead.
     */
    private static final String[] MAIN_KEYS = {"keyboard_setting", "cn_input_setting", "en_input_setting",
            "hand_input_setting", "dict_setting", "wisdom_assist_setting"};

    /** The fragment an activity shows, once pending transactions ran. */
    static Fragment shown(Activity activity) {
        // Fragment transactions run later on the main looper. Without idling, findFragmentById
        // could return null or the previous fragment, for example still the LaunchFragment after
        // the default input method has changed.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the settings screen of the given fragment as the main settings do. */
    static PreferenceFragment open(Class<? extends Fragment> fragment) {
        // FRAGMENT_NAME carries the fragment's fully qualified class name. The launcher test
        // checks that the fragment SubSettingActivity shows has exactly the class the main
        // settings put in this extra.
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", fragment.getName());
        // setup() takes the activity through create, start and resume. The cast throws
        // ClassCastException if the named fragment is not a PreferenceFragment.
        return (PreferenceFragment) shown(Robolectric.buildActivity(SubSettingActivity.class, intent).setup().get());
    }

    /**
     * getView() is null until the fragment has built its view, so call this only after shown or
     * open.
     */
    static ListView list(PreferenceFragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Compares by identity against the Preference that findPreference returns, so the result is
     * the adapter position and not the order in the preference XML. A key with no row fails the
     * test with "no row <key>" and never returns -1.
     */
    private static int position(PreferenceFragment fragment, String key) {
        ListAdapter adapter = list(fragment).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of a preference in the screen's list, as a user does. */
    static void tap(PreferenceFragment fragment, String key) {
        // Moves the shadow clock one second forward before each tap, so taps made one after
        // another in a test are a second apart in system time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A null view and id 0 are enough here, because the list dispatches the click by position
        // to the preference's click handling.
        list(fragment).performItemClick(null, position(fragment, key), 0);
        // Runs whatever the click posted, such as a startActivity or a re-filled list, before the
        // caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** The view of a preference's row. */
    static View row(PreferenceFragment fragment, String key) {
        // Builds a fresh row view with no convertView, so callers can click its child views, such
        // as the keyboard style or pen colour buttons, and see the setting change.
        return list(fragment).getAdapter().getView(position(fragment, key), null, list(fragment));
    }

    /**
     * The tests use this count to see dependent preferences appear or disappear, for example 3
     * rows becoming 17 when fuzzy pinyin is turned on.
     */
    static int rows(PreferenceFragment fragment) {
        return list(fragment).getAdapter().getCount();
    }

    /** The text a policy screen shows in its scroll view. */
    static String text(Activity activity) {
        // Assumes the content view's first child is a container whose first child is the TextView.
        // The casts fail if the policy layout nests differently.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void launcherShowsLaunchThenMainSettingsWhoseEntriesOpenEachScreen() {
        // The controller is kept so the same activity can be paused and resumed, which is how
        // returning from the system settings is simulated.
        ActivityController<SmartSettingActivity> controller = Robolectric.buildActivity(SmartSettingActivity.class).setup();
        SmartSettingActivity launcher = controller.get();
        // This reference is kept across the resume. The assertFalse after it needs the launch
        // fragment to update this same view rather than build a new one.
        View enable = shown(launcher).getView().findViewById(R.id.enable_input_Layout);
        assertTrue(shown(launcher) instanceof LaunchFragment);
        assertTrue(enable.isEnabled());
        enable.performClick();
        // The enable row only starts the system input method settings and changes nothing in the
        // app until the enabled list is faked below.
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());

        // the user enables the keyboard in the system settings, comes back, then chooses it
        Application app = RuntimeEnvironment.getApplication();
        // Makes the input method manager report this app's LatinIME as enabled. The launch screen
        // sees this only after the resume that follows.
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "ime", null)));
        controller.pause().resume();
        View select = shown(launcher).getView().findViewById(R.id.select_input_Layout);
        assertFalse(enable.isEnabled());
        assertTrue(select.isEnabled());
        select.performClick();
        // The click on the select row is not followed through. Instead the default input method is
        // written directly as package/class, and the next resume switches the launcher to
        // MainSettingFragment.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + LatinIME.class.getName());
        controller.pause().resume();
        MainSettingFragment main = (MainSettingFragment) shown(launcher);
        // The extra row is about_setting.
        assertEquals(MAIN_KEYS.length + 1, rows(main));
        for (String key : MAIN_KEYS) {
            tap(main, key);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the intent its own tap started.
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            Activity sub = Robolectric.buildActivity(SubSettingActivity.class, intent).setup().get();
            PreferenceFragment screen = (PreferenceFragment) shown(sub);
            assertEquals(intent.getStringExtra("FRAGMENT_NAME"), screen.getClass().getName());
            // The key is the message, so a failure names the empty screen.
            assertTrue(key, rows(screen) > 0);
        }
        tap(main, "about_setting");
        assertEquals(AboutSettingActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The improvement plan screen, opened directly, shows exactly one row.
        assertEquals(1, rows(open(ImprovementPlanPreferenceFragment.class)));
    }

    @Test
    public void aboutAndPolicyScreensShowTheirTextsAndTransferStartsTheNamedApp() {
        Activity about = Robolectric.buildActivity(AboutSettingActivity.class).setup().get();
        // Passes only while the about screen formats R.string.about_version with the version name
        // "1.0" in the test build.
        assertEquals(about.getString(R.string.about_version, "1.0"),
                ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.policy_tv)).getText().toString()
                .contains(about.getString(R.string.about_ime_privacy)));
        assertTrue(((TextView) about.findViewById(R.id.opensource_tv)).getText().toString()
                .contains(about.getString(R.string.open_source_license)));

        Activity policy = Robolectric.buildActivity(ImePrivacyPolicyActivity.class).setup().get();
        assertTrue(text(policy).contains(policy.getString(R.string.english_ime_name)));
        assertTrue(text(Robolectric.buildActivity(OpenSourcePolicyActivity.class).setup().get()).contains("OkHttp"));

        Application app = RuntimeEnvironment.getApplication();
        // With the app's own package name, the transfer screen starts SmartSettingActivity and
        // finishes. With an unknown package it finishes without starting anything.
        Activity transfer = Robolectric.buildActivity(TransferActivity.class,
                new Intent().putExtra("packageName", app.getPackageName())).setup().get();
        assertTrue(transfer.isFinishing());
        assertEquals(SmartSettingActivity.class.getName(),
                shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
        Activity none = Robolectric.buildActivity(TransferActivity.class,
                new Intent().putExtra("packageName", "no.such.app")).setup().get();
        assertTrue(none.isFinishing());
        assertNull(shadowOf(none).getNextStartedActivity());
    }
}
