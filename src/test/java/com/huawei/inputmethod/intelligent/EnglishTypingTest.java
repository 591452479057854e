/*
 * Exercises the English keyboard through ImeHost. Each test starts a host on a text field, touches
 * keys by name through type(), and checks the editor's committed text, its composing span or the
 * candidate bar. @Before saves layout 553718016 so every test begins on the same keyboard whatever
 * an earlier test left. @After turns sound, vibration and auto-capitalisation off again, since
 * these settings are stored for the whole app and a later test would otherwise inherit them.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Typing on the English QWERTY keyboard from the start path (ImeHost, as the start command). */
@RunWith(RobolectricTestRunner.class)
public class EnglishTypingTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /** The saved layout lives on in the app's store between tests: start from the English keyboard. */
    @Before
    public void englishLayout() {
        KeyboardStatePref.getInstance().setKeyboardLayout(553718016);
    }

    @After
    public void restoreSettings() {
        Settings.getInstance().putBoolean("sound_on", false);
        Settings.getInstance().setVibratorEffectTiming(0);
        Settings.getInstance().setAutoCap(false);
    }

    /**
     * Works like ChineseInputTest.typing but returns nothing. It fails with the key's name when
     * the keyboard has no key with that code.
     */
    private static void type(ImeHost host, String keys) {
        for (String key : keys.split(" ")) {
            assertTrue("no key " + key, host.touch(ImeHost.codeOf(key)));
        }
    }

    /** The start shows the keyboard, and h e l l o space leaves "hello " in the editor. */
    @Test
    public void startShowsKeyboardAndHelloSpaceIsCommitted() {
        ImeHost host = ImeHost.start(TEXT);
        assertEquals(View.VISIBLE, host.keyboardView().getVisibility());
        // At least 32 keys is the test's sign that a full letter layout is loaded.
        assertTrue(host.keyboardView().getKeyboard().getKeys().size() >= 32);
        type(host, "h e l l o");
        assertEquals("hello", host.composing());
        type(host, "space");
        assertEquals("hello ", host.text());
        assertEquals("", host.composing());
    }

    /** Words with a slip (an extra letter deleted) leave the intended text; the bar shows completions. */
    @Test
    public void wordsWithSlipLeaveIntendedTextWithCompletions() {
        ImeHost host = ImeHost.start(TEXT);
        // The slip is the doubled r in worr. delete removes it, so the composing span reads wor.
        type(host, "g o o d space w o r r delete");
        assertEquals("wor", host.composing());
        // the candidates come from the app's worker threads: give a busy machine time
        for (int i = 0; i < 50 && !host.candidates().contains("world"); i++) {
            host.idle();
        }
        // Every word on the bar must begin with wor, ignoring case, so no entry may change the
        // letters already typed.
        for (String word : host.candidates()) {
            assertTrue("not a completion of wor: " + host.candidates(), word.toLowerCase().startsWith("wor"));
        }
        assertTrue("completions of wor: " + host.candidates(), host.candidates().contains("world"));
        // l d then space finishes world and commits it after good and its space.
        type(host, "l d space");
        assertEquals("good world ", host.text());
    }

    /** Delete held down repeats (PointerTracker hands the repeat to LatinIME) and stops when lifted. */
    @Test
    public void heldDeleteRepeatsUntilLifted() {
        ImeHost host = ImeHost.start(TEXT);
        type(host, "a b c space d e f g h space i j k l m n space");
        int before = host.text().length();
        // Code -5 is delete. Held for 1200 ms, its repeat must remove at least five characters.
        assertTrue(host.hold(-5, 1200));
        int after = host.text().length();
        assertTrue("deleted " + (before - after), before - after >= 5);
        // After the lift, one more idle() must not shorten the text, which shows the repeat
        // stopped with the finger.
        host.idle();
        assertEquals(after, host.text().length());
    }

    /** Enter performs the editor's action when the editor has one; the enter key shows the action. */
    @Test
    public void enterPerformsEditorAction() {
        ImeHost host = ImeHost.start(TEXT, EditorInfo.IME_ACTION_SEARCH);
        // A one-element array lets the lambda record the action id. The value -1 remains only if
        // the listener never ran.
        final int[] action = {-1};
        host.editText.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        type(host, "enter");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        // The editor stays empty, so enter performed the action rather than typing a line break.
        assertEquals("", host.text());
    }

    /** Shift capitalises one letter; a long press locks caps until shift is touched again. */
    @Test
    public void shiftAndCapsLockChangeCase() {
        ImeHost host = ImeHost.start(TEXT);
        type(host, "shift a b");
        assertEquals("Ab", host.composing());
        // Code -1 is shift. Held for 1500 ms it locks caps, so c and d both come out upper case;
        // the next shift tap releases the lock, so e is lower case.
        assertTrue(host.hold(-1, 1500));
        type(host, "c d");
        assertEquals("AbCD", host.composing());
        type(host, "shift e");
        assertEquals("AbCDe", host.composing());
    }

    /** Auto-capitalisation follows the setting at the start of a sentence. */
    @Test
    public void autoCapitalisationFollowsSetting() {
        // TYPE_TEXT_FLAG_CAP_SENTENCES is set in both runs, so only the setting differs between Hi
        // and hi.
        int type = TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        Settings.getInstance().setAutoCap(true);
        ImeHost host = ImeHost.start(type);
        type(host, "h i space");
        assertEquals("Hi ", host.text());
        Settings.getInstance().setAutoCap(false);
        // A new host starts on an empty field after the setting changes, so the second run also
        // begins a sentence.
        host = ImeHost.start(type);
        type(host, "h i space");
        assertEquals("hi ", host.text());
    }

    /** Key sound (SoundPool click, R.raw.keypress) and vibration follow the settings. */
    @Test
    public void keySoundAndVibrationFollowSettings() {
        Context app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        ImeHost host = ImeHost.start(TEXT);
        type(host, "a");
        // With both settings off, typing a plays no key sound and leaves the vibrator idle.
        assertFalse(shadowOf(ChocolateApp.getInstance().getSoundPool()).wasResourcePlayed(R.raw.keypress));
        assertFalse(shadowOf(vibrator).isVibrating());
        Settings.getInstance().putBoolean("sound_on", true);
        // The 20 ms set here is the length the shadow vibrator must report after typing b.
        Settings.getInstance().setVibratorEffectTiming(20);
        type(host, "b");
        assertTrue(shadowOf(ChocolateApp.getInstance().getSoundPool()).wasResourcePlayed(R.raw.keypress));
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
    }
}
