/*
 * Opens each input setting screen with the SettingScreensTest helpers, taps or clicks its rows,
 * and reads the result back from the Settings singleton. Each test thereby checks that the screen
 * writes the value the keyboard reads. Settings keep their values while a test runs, so each test
 * first sets what it depends on, such as the fuzzy pinyin switch or statement input being off,
 * before it opens a screen. Row counts also check that dependent preferences are shown or hidden.
 */
package com.huawei.inputmethod.intelligent.activity;

import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.open;
import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.row;
import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.rows;
import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceFragment;
import android.view.View;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.fragment.InputCnSettingFragment;
import com.huawei.inputmethod.intelligent.activity.fragment.InputEnSettingFragment;
import com.huawei.inputmethod.intelligent.activity.fragment.InputHandSettingFragment;
import com.huawei.inputmethod.intelligent.activity.fragment.KeyboardSettingFragment;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import com.huawei.inputmethod.intelligent.activity.fragment.WisdomAssistSettingFragment;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A setting changed on its screen is what the keyboard then reads through Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingValuesTest {
    @Test
    public void keyboardScreenStoresKeyboardsKeySoundAndStyle() {
        Settings.getInstance().setChangeInitSetting(false);
        PreferenceFragment screen = open(KeyboardSettingFragment.class);
        // Turning off nine-key and handwriting leaves full qwerty as the only Chinese keyboard.
        // The disabled check below needs that state.
        tap(screen, "pinyin_nine_key");
        tap(screen, "hand_write");
        assertFalse(Settings.getInstance().isPinyinNineKey() || Settings.getInstance().isHandWrite());
        assertTrue(Settings.getInstance().isPinyinQwertyAll() && Settings.getInstance().isEnglishQwertyAll());
        // the last Chinese keyboard can't be turned off
        assertFalse(screen.findPreference("pinyin_qwerty_all").isEnabled());
        // The current value is read first, so the test holds whatever value the store starts with.
        boolean sound = Settings.getInstance().isSoundOn();
        tap(screen, "sound_on");
        assertEquals(!sound, Settings.getInstance().isSoundOn());
        View style = row(screen, "keyboard_style");
        // Per the asserts, the pure edition stores style 1 and the classic edition stores 2.
        style.findViewById(R.id.pure_edition).performClick();
        assertEquals(1, Settings.getInstance().getKeyboardStyle());
        style.findViewById(R.id.classic_edition).performClick();
        assertEquals(2, Settings.getInstance().getKeyboardStyle());
    }

    @Test
    public void fuzzyPinyinSwitchShowsTheChoicesAndStoresTheChosenSet() {
        // The raw key is written through the dao, so the screen opens with the switch off and
        // shows only its 3 base rows.
        Settings.getInstance().getDao().putBoolean("fuzzy_pinyin_switch", false);
        PreferenceFragment screen = open(InputCnSettingFragment.class);
        assertEquals(3, rows(screen));
        tap(screen, "fuzzy_pinyin_switch");
        assertTrue(Settings.getInstance().isFuzzyPinyinSwitch());
        // Turning the switch on adds 14 rows of fuzzy pairs under it.
        assertEquals(3 + 14, rows(screen));
        // zh, ch and sh are on by default; n = l is added as bit 3
        tap(screen, "n_fuzzy_input");
        assertEquals(0b1111, Settings.getInstance().getFuzzySetNum());
        tap(screen, "zh_fuzzy_input");
        // Clearing zh removes bit 0, so 0b1111 becomes 0b1110, while ch, sh and n = l stay set.
        assertEquals(0b1110, Settings.getInstance().getFuzzySetNum());
        tap(screen, "fuzzy_pinyin_switch");
        assertFalse(Settings.getInstance().isFuzzyPinyinSwitch());
        // Turning the switch off hides the 14 pair rows again.
        assertEquals(3, rows(screen));
    }

    @Test
    public void englishScreenTogglesAutoCapital() {
        boolean autoCap = Settings.getInstance().isAutoCap();
        PreferenceFragment screen = open(InputEnSettingFragment.class);
        tap(screen, "auto_cap");
        assertEquals(!autoCap, Settings.getInstance().isAutoCap());
        tap(screen, "auto_cap");
        assertEquals(autoCap, Settings.getInstance().isAutoCap());
    }

    @Test
    public void handwritingScreenStoresShapeModeAndPenColour() {
        PreferenceFragment screen = open(InputHandSettingFragment.class);
        tap(screen, "hand_writing_shape_brush");
        tap(screen, "hand_writing_mode_ligatures");
        // Per the asserts, the brush shape stores 2 and the ligatures mode stores 0.
        assertEquals(2, Settings.getInstance().getHandwritingShape());
        assertEquals(0, Settings.getInstance().getHandwritingMode());
        // The third colour button stores state 3. The pen colour read back then resolves to the
        // colour resource emui_attr_color6.
        row(screen, "hand_write_pen_color_state").findViewById(R.id.pen_color_three_rb).performClick();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(3, Settings.getInstance().getHandWritePenColorState());
        assertEquals(context.getColor(R.color.emui_attr_color6), Settings.getInstance().getHandWritePenColor(context, 0));
    }

    @Test
    public void smartAssistSwitchesAskForWhatTheyLackAndStatementInputOffersSmartReply() {
        // The protocol is agreed and the smart candidate permissions are granted, so the switches
        // are not stopped by either. Statement input starts off, which gives 2 rows.
        UserProtocolDialogUtil.agreeProtocol();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getPermissionsByType("smart_candidate"));
        Settings.getInstance().setIntelligentStatementInput(false);
        PreferenceFragment screen = open(WisdomAssistSettingFragment.class);
        assertEquals(2, rows(screen));
        // Tapping verification code filling leaves it false and instead starts an activity whose
        // type extra is "verify_code".
        tap(screen, "verification_code_automatic_filling");
        assertFalse(Settings.getInstance().isVerificationCodeAutomaticFilling());
        assertEquals("verify_code", shadowOf(screen.getActivity()).getNextStartedActivity().getStringExtra("type"));
        tap(screen, "intelligent_statement_input");
        // Turning statement input on adds a third row, which the download test reads as
        // smart_reply_pref.
        assertTrue(Settings.getInstance().isIntelligentStatementInput());
        assertEquals(3, rows(screen));
    }
}
