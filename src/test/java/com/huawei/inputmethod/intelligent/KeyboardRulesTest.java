/*
 * Robolectric tests that start the input method through ImeHost for a given input type and check
 * three sets of rules: which mode KeyboardSwitcher picks, what the enter key shows, and how
 * LatinKeyboard's shift state moves. Each test builds its own host. The saved keyboard layout in
 * KeyboardStatePref is shared between tests, so it is reset before and after each one. Tests that
 * wait on candidates call idle on the host again and again, since the bar fills only after queued
 * work runs.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the keyboards rest on: mode by input type, enter-key labels by action, shift states. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardRulesTest {
    /**
     * Plain text class; the variation flags below are ORed onto it.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Runs both before and after each test, because KeyboardStatePref is a singleton whose layout
     * outlives a test and inputTypePicksKeyboard changes it.
     */
    @Before
    @After
    public void englishLayout() {
        KeyboardStatePref.getInstance().setKeyboardLayout(553718016);
    }

    /**
     * Starts a fresh host on every call, so the mode read is the one chosen when the input view
     * starts for that input type, not one left by an earlier switch.
     */
    private static int modeFor(int inputType) {
        return ImeHost.start(inputType).ime.getKeyboardSwitcher().getCurrentMode();
    }

    /** A number field opens the digit pad; each input type picks its keyboard over the saved layout. */
    @Test
    public void inputTypePicksKeyboard() {
        ImeHost number = ImeHost.start(InputType.TYPE_CLASS_NUMBER);
        assertEquals(1052672, number.ime.getKeyboardSwitcher().getCurrentMode());
        assertNotNull(number.findKey('5'));
        number.touch('5');
        assertEquals("5", number.text());
        // A phone field gets the same mode as a number field.
        assertEquals(1052672, modeFor(InputType.TYPE_CLASS_PHONE));
        // Changes the saved layout. The plain text field follows it, while the password, email and
        // URI variations below still get modes other than 285282560.
        KeyboardStatePref.getInstance().setKeyboardLayout(285282560);
        assertEquals(285282560, modeFor(TEXT));
        assertEquals(553718032, modeFor(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        assertEquals(553718032, modeFor(TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD));
        assertEquals(553718064, modeFor(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        assertEquals(553718080, modeFor(TEXT | InputType.TYPE_TEXT_VARIATION_URI));
    }

    /** A password field takes letters as typed (no composing); its bar has the password candidates, then a copied text. */
    @Test
    public void passwordFieldCommitsLettersAndLimitsCandidates() {
        ImeHost host = ImeHost.start(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Idles at most 50 times and stops as soon as the bar holds anything.
        for (int i = 0; i < 50 && host.candidates().isEmpty(); i++) {
            host.idle();
        }
        assertTrue(host.candidates().toString(), host.candidates().contains("@"));
        // The list itself is the failure message, so a failing run shows what the bar held.
        assertFalse(host.candidates().toString(), host.candidates().contains("The"));
        host.touch('a');
        host.touch('b');
        assertEquals("ab", host.text());
        // Composing text that is still empty after two letters shows they were committed one at a
        // time rather than held for the engine.
        assertEquals("", host.composing());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying comes after the first candidates are in; the loop below waits again, up to 50
        // idles, for the copied text to join the bar.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Pa55word"));
        for (int i = 0; i < 50 && !host.candidates().contains("Pa55word"); i++) {
            host.idle();
        }
        assertTrue(host.candidates().toString(), host.candidates().contains("Pa55word"));
    }

    /** The enter key shows the editor's action: a label for go/next/send/done, an icon for search and none. */
    @Test
    public void enterKeyLabelFollowsImeAction() {
        ImeHost host = ImeHost.start(TEXT);
        LatinKeyboard keyboard = (LatinKeyboard) host.keyboardView().getKeyboard();
        Keyboard.Key enter = host.findKey(10);
        // Actions are kept as strings beside their labels and parsed back to ints when applied.
        String[][] expected = {{"Go", "" + EditorInfo.IME_ACTION_GO}, {"Next", "" + EditorInfo.IME_ACTION_NEXT},
            {"Send", "" + EditorInfo.IME_ACTION_SEND}, {"Done", "" + EditorInfo.IME_ACTION_DONE}};
        for (String[] pair : expected) {
            keyboard.updateEnterKey(Integer.parseInt(pair[1]));
            // String.valueOf turns a missing label into "null", so the assertion fails with that
            // text instead of throwing.
            assertEquals(pair[0], String.valueOf(enter.getLabel()));
            assertNull(enter.getIcon());
        }
        // IME_FLAG_NO_ENTER_ACTION outweighs the action bits: DONE with this flag shows the icon,
        // not "Done".
        for (int action : new int[] {EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_NONE,
            EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION}) {
            keyboard.updateEnterKey(action);
            assertNull(enter.getLabel());
            assertNotNull(enter.getIcon());
        }
        // A host started with the SEND action already shows "Send", with no updateEnterKey call
        // from the test.
        assertEquals("Send", String.valueOf(ImeHost.start(TEXT, EditorInfo.IME_ACTION_SEND).findKey(10).getLabel()));
    }

    /** Shift goes off → on → off; a lock holds until released; caps lock counts as shifted. */
    @Test
    public void shiftStates() {
        ImeHost host = ImeHost.start(TEXT);
        LatinKeyboard keyboard = (LatinKeyboard) host.keyboardView().getKeyboard();
        assertFalse(keyboard.isShiftOn());
        keyboard.toggleShift();
        assertTrue(keyboard.isShiftOn());
        assertFalse(keyboard.isShiftLocked());
        // A second toggle turns shift off again; toggling never set the lock, as checked above.
        keyboard.toggleShift();
        assertFalse(keyboard.isShiftOn());
        // Locking also turns shift on, and unlocking turns it off.
        keyboard.setShiftLocked(true);
        assertTrue(keyboard.isShiftOn());
        assertTrue(keyboard.isShiftLocked());
        keyboard.setShiftLocked(false);
        assertFalse(keyboard.isShiftOn());
        // setShiftState reports whether the state changed: true the first time, false when shift
        // is already on.
        assertTrue(keyboard.setShiftState(true));
        assertFalse(keyboard.setShiftState(true));
        assertTrue(keyboard.isShiftOn());
    }
}
