/*
 * Robolectric tests that drive KeyboardSwitcher through ImeHost in three ways: touching the
 * language, symbol, digit and back keys, picking items from the switch bubble, and forcing each
 * mode in KEYBOARDS with switchMode. The checks read the current mode and language from the
 * switcher, the committed text, composing text and candidates from the host, and the drawn
 * keyboard as a bitmap. Saved layouts in KeyboardStatePref and flags in Settings persist between
 * tests. For that reason the class resets the layouts around every test, and the tests that change
 * Settings put them back in finally blocks. Drawing checks compare pixels, either by counting
 * distinct colours or by diffing two renders made with the sub-label setting off and on.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.model.constant.KmxLanguage;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.view.CustomKeyboardView;
import com.huawei.inputmethod.intelligent.ui.view.KeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Switching keyboards (language, symbol, back, switch bubble) and the keyboards KeyboardSwitcher selects. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSwitchTest {
    /**
     * Mode the English keyboard reports; every test starts here, and the back and language keys
     * return here.
     */
    private static final int EN = 553718016;
    /** The keyboards KeyboardSwitcher selects: English and pinyin QWERTY and their variants, 9-key, stroke,
     * handwriting, digits, symbols, password, Tibetan and its digits (the Chinese ones Traditional where it is on). */
    private static final int[] KEYBOARDS = {553718016, 553718032, 553718064, 553718080, 285282560, 301993984,
        318771200, 335548416, 1052672, 14684160, 7340032, 12582912, 287314000, 288362576, 555749456, 556798032,
        1157697792, 11538432};

    /** The saved layouts live on in the app's store between tests: start and leave on the English keyboard. */
    @Before
    @After
    public void englishLayout() {
        KeyboardStatePref.getInstance().setKeyboardLayout(553718016);
        // Also fixes the non-English keyboard the language key goes to, so it lands on 285282560
        // whatever an earlier test used.
        KeyboardStatePref.getInstance().setLastUsedNonEnglishMasterKeyboard(285282560);
    }

    /** The language key goes from English to Chinese pinyin (composing through the engine) and back. */
    @Test
    public void languageKeySwitchesEnglishAndChinese() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        KeyboardSwitcher switcher = host.ime.getKeyboardSwitcher();
        assertEquals(EN, switcher.getCurrentMode());
        // Touching -120 from English lands on 285282560; touching it again at the end returns to
        // EN.
        host.touch(-120);
        assertEquals(285282560, switcher.getCurrentMode());
        host.touch('n');
        host.touch('i');
        // The letters stay as composing text and the engine offers candidates for "ni".
        assertEquals("ni", host.composing());
        assertTrue(host.candidates().toString(), host.candidates().contains("你"));
        host.touch(-120);
        assertEquals(EN, switcher.getCurrentMode());
    }

    /** The symbol key opens the symbol panel, "123" the digit pad, and each back key (-301) returns to English. */
    @Test
    public void symbolAndDigitKeysOpenAndBackKeyReturns() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        KeyboardSwitcher switcher = host.ime.getKeyboardSwitcher();
        // -302 opens mode 7340032; -118 below opens 1052672, the same mode a number field gets.
        host.touch(-302);
        assertEquals(7340032, switcher.getCurrentMode());
        assertTrue(host.touch(-301));
        assertEquals(EN, switcher.getCurrentMode());
        host.touch(-118);
        assertEquals(1052672, switcher.getCurrentMode());
        host.touch('7');
        // On the digit pad a digit is committed at once.
        assertEquals("7", host.text());
        assertTrue(host.touch(-301));
        assertEquals(EN, switcher.getCurrentMode());
    }

    /** A long press on the language key opens the switch bubble; sliding to an item selects 9-key or handwriting. */
    @Test
    public void switchBubbleReachesNineKeyAndHandwriting() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // The second pick starts from the mode the first one left, 301993984, not from English.
        pickFromSwitchBubble(host, R.string.switch_popup_chinese_9key);
        assertEquals(301993984, host.ime.getKeyboardSwitcher().getCurrentMode());
        pickFromSwitchBubble(host, R.string.switch_popup_chinese_hand_writing);
        assertEquals(335548416, host.ime.getKeyboardSwitcher().getCurrentMode());
    }

    /** With Tibetan turned on in the keyboard settings, the switch bubble offers the Tibetan keyboard, which types. */
    @Test
    public void tibetanKeyboardWhereSettingsOfferIt() {
        // finally puts the two Settings flags back even when an assertion fails, since they
        // outlive the test.
        try {
            ImeHost host = onTibetanKeyboard();
            assertEquals(1157697792, host.ime.getKeyboardSwitcher().getCurrentMode());
            // Besides the mode, the switcher's language becomes Tibetan.
            assertEquals(KmxLanguage.CS_LANG_BO, host.ime.getKeyboardSwitcher().getLanguage());
            host.touch(0x0F40);
            assertEquals("\u0F40", host.text());
            // The digit key here leads to mode 11538432, not the 1052672 pad that English uses.
            host.touch(-118);
            assertEquals(11538432, host.ime.getKeyboardSwitcher().getCurrentMode());
            host.touch(0x0F21);
            // The digit is appended after the letter typed before the switch.
            assertEquals("\u0F40\u0F21", host.text());
        } finally {
            Settings.getInstance().setTibetan(false);
            Settings.getInstance().setChangeInitSetting(false);
        }
    }

    /** Tibetan letters compose: the bar offers the words they begin, a vowel typed before a subjoined letter goes after it, a pick commits. */
    @Test
    public void tibetanLettersComposeAndAPickCommits() {
        try {
            ImeHost host = onTibetanKeyboard();
            // Both typed code points are held as composing text and matched against words that
            // begin with them.
            host.touch(0x0F56);
            host.touch(0x0F7C);
            assertEquals("\u0F56\u0F7C", host.composing());
            String word = "\u0F56\u0F7C\u0F51\u0F0B\u0F61\u0F72\u0F42";
            assertTrue(host.candidates().toString(), host.candidates().contains(word));
            // Picking commits the whole word and clears the composing text.
            ChineseInputTest.pick(host, word);
            assertEquals(word, host.text());
            assertEquals("", host.composing());
            // Typed in the order 0F40, 0F72, 0FB1, the composing text holds 0F40, 0FB1, 0F72: 0F72
            // moves behind 0FB1.
            host.touch(0x0F40);
            host.touch(0x0F72);
            host.touch(0x0FB1);
            assertEquals("\u0F40\u0FB1\u0F72", host.composing());
        } finally {
            Settings.getInstance().setTibetan(false);
            Settings.getInstance().setChangeInitSetting(false);
        }
    }

    /** Tibetan turned on in the keyboard settings, the Tibetan keyboard picked from the switch bubble. */
    private static ImeHost onTibetanKeyboard() {
        Settings settings = Settings.getInstance();
        // The flags are set before the host starts, so the switch bubble it builds offers the
        // Tibetan item.
        settings.setChangeInitSetting(true);
        settings.setPinyinQwertyAll(true);
        settings.setEnglishQwertyAll(true);
        settings.setTibetan(true);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        pickFromSwitchBubble(host, R.string.switch_popup_tibetan_qwerty_all);
        return host;
    }

    private static void pickFromSwitchBubble(ImeHost host, int labelRes) {
        // The failure message names the missing item by its resolved text.
        assertTrue("no item " + host.ime.getString(labelRes), host.pickFromSwitchBubble(host.ime.getString(labelRes)));
    }

    /** Each keyboard KeyboardSwitcher selects loads and draws, and a touch on a key reaches LatinIME with its code. */
    @Test
    public void eachKeyboardLoadsDrawsAndTakesTouches() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // Codes reach this list through the proxy listener below, which records the first argument
        // of every call whose name starts with onKey.
        final List<Integer> codes = new ArrayList<>();
        final LatinIME ime = host.ime;
        host.keyboardView().setOnKeyboardActionListener((KeyboardView.OnKeyboardActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {KeyboardView.OnKeyboardActionListener.class},
                (proxy, method, args) -> {
                    // Every call, recorded or not, is forwarded to LatinIME, so keys still act
                    // while the list is kept; for onKey methods args[0] is taken as the key code.
                    if (method.getName().startsWith("onKey")) {
                        codes.add((Integer) args[0]);
                    }
                    return method.invoke(ime, args);
                }));
        for (int mode : KEYBOARDS) {
            ime.getKeyboardSwitcher().switchMode(mode);
            // Idles so the switch is applied before the view and keyboard are read.
            host.idle();
            CustomKeyboardView view = host.keyboardView();
            assertEquals(mode, ime.getKeyboardSwitcher().getCurrentMode());
            Keyboard keyboard = view.getKeyboard();
            assertNotNull("no keyboard for " + mode, keyboard);
            // More than three distinct colours in a sample taken every third pixel means keys were
            // drawn, not only a background.
            assertTrue("blank keyboard " + mode, colours(view) > 3);
            Keyboard.Key letter = null;
            for (Keyboard.Key key : keyboard.getKeys()) {
                // Takes the first key whose primary code is a letter, a digit or a space (32) and
                // whose touch the host reports reaching the keyboard.
                if ((Character.isLetterOrDigit(key.getCodes()[0]) || key.getCodes()[0] == 32)
                        && host.keyboardTakesTouchOf(key)) {
                    letter = key;
                    break;
                }
            }
            assertNotNull("no character or space key on " + mode, letter);
            // Cleared for each mode, so only this touch's codes are checked.
            codes.clear();
            host.touch(letter.getCodes()[0]);
            assertTrue(mode + ": key " + letter.getCodes()[0] + " gave " + codes, codes.contains(letter.getCodes()[0]));
        }
        // Puts LatinIME back as the listener, so the view no longer goes through the proxy.
        host.keyboardView().setOnKeyboardActionListener(ime);
    }

    /** A touch on the middle of every key of each keyboard (simplified and Traditional), given to the input view,
     * reaches the keyboard: no other view (the vertical spelling list, the handwriting pad) lies over a key. The
     * symbol panel, shown only on the symbol keyboard, hides keys by design. */
    @Test
    public void everyKeyTakesItsTouchThroughTheInputView() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        List<String> covered = new ArrayList<>();
        try {
            for (boolean traditional : new boolean[] {false, true}) {
                // The preference key is used as spelled; finally resets it to false.
                Settings.getInstance().putBoolean("traditional_chinsese", traditional);
                for (int mode : KEYBOARDS) {
                    host.ime.getKeyboardSwitcher().switchMode(mode);
                    // Lays out again after each switch, so key positions and the panel's bounds
                    // are current.
                    host.layout();
                    View panel = host.inputView.findViewById(R.id.symbol_panel);
                    for (Keyboard.Key key : host.keyboardView().getKeyboard().getKeys()) {
                        // A key whose middle lies above the bottom edge of the shown symbol panel
                        // is skipped. Any other key that a touch doesn't reach is recorded by mode
                        // and label.
                        boolean underPanel = panel.isShown() && host.middleOf(key)[1] < panel.getBottom();
                        if (!underPanel && !host.keyboardTakesTouchOf(key)) {
                            covered.add(host.ime.getKeyboardSwitcher().getCurrentMode() + ": " + key.getLabel());
                        }
                    }
                }
            }
        } finally {
            Settings.getInstance().putBoolean("traditional_chinsese", false);
        }
        // Comparing to an empty list makes a failure print every covered key at once.
        assertEquals("keys another view takes", new ArrayList<String>(), covered);
    }

    /** The input view is as tall as the bar and the keyboard, with the vertical candidates (at the keyboard's bottom) or the matrix shown. */
    @Test
    public void inputViewIsAsTallAsBarAndKeyboard() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        assertEquals(barAndKeyboard(host), host.inputView.getHeight());
        // Two digits typed on 301993984 give spellings to show, which brings up the vertical
        // candidate list.
        host.ime.getKeyboardSwitcher().switchMode(301993984);
        host.touch('4');
        host.touch('3');
        host.layout();
        View vertical = host.inputView.findViewById(R.id.candidatesVert);
        assertTrue(vertical.isShown());
        // The vertical list's bottom sits its bottom margin above the keyboard's bottom.
        assertEquals(host.keyboardView().getBottom() - ((ViewGroup.MarginLayoutParams) vertical.getLayoutParams())
                .bottomMargin, vertical.getBottom());
        assertEquals(barAndKeyboard(host), host.inputView.getHeight());
        // The toggle button swaps the vertical list for the candidate matrix; the height must stay
        // the same with either.
        host.inputView.findViewById(R.id.toggle_btn).performClick();
        host.layout();
        assertTrue(host.inputView.findViewById(R.id.candidatesMatrix).isShown());
        assertEquals(barAndKeyboard(host), host.inputView.getHeight());
    }

    /**
     * Sums the height of the candidate bar's root, the keyboard's top margin and the keyboard's
     * height. For example, a 50 px bar, a 4 px margin and a 600 px keyboard give 654, which the
     * input view's height must equal.
     */
    private static int barAndKeyboard(ImeHost host) {
        View keyboard = host.keyboardView();
        return host.inputView.findViewById(R.id.candidate_layout_root).getHeight()
                + ((ViewGroup.MarginLayoutParams) keyboard.getLayoutParams()).topMargin + keyboard.getHeight();
    }

    /** Every key of the English and pinyin QWERTY keyboards draws a label or an icon on its background. */
    @Test
    public void everyQwertyKeyShowsItsArt() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        for (int mode : new int[] {EN, 285282560}) {
            host.ime.getKeyboardSwitcher().switchMode(mode);
            host.layout();
            CustomKeyboardView view = host.keyboardView();
            // The whole keyboard is drawn once, then each key's area is read from that bitmap.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                Set<Integer> seen = new HashSet<>();
                // Samples the key's middle half vertically and all but 2 px at each side, so edges
                // and borders aren't counted. More than one colour there means a label or icon
                // drew over the background.
                for (int y = key.getY() + key.getHeight() / 4; y < key.getY() + key.getHeight() * 3 / 4; y++) {
                    for (int x = key.getX() + 2; x < key.getX() + key.getWidth() - 2; x++) {
                        seen.add(bitmap.getPixel(x, y));
                    }
                }
                assertTrue(mode + ": blank key " + key.getCodes()[0], seen.size() > 1);
            }
        }
    }

    /** Each letter key's digit or symbol is drawn inside its own key, in its top right quarter. */
    @Test
    public void subLabelsStayInTheTopRightOfTheirKeys() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        for (int mode : new int[] {EN, 285282560}) {
            host.ime.getKeyboardSwitcher().switchMode(mode);
            host.layout();
            CustomKeyboardView view = host.keyboardView();
            // The two renders differ only in the sub-label setting, so the changed pixels are the
            // sub-labels.
            Bitmap without = drawn(view, false);
            Bitmap with = drawn(view, true);
            int changed = 0;
            for (int y = 0; y < with.getHeight(); y++) {
                for (int x = 0; x < with.getWidth(); x++) {
                    changed += with.getPixel(x, y) == without.getPixel(x, y) ? 0 : 1;
                }
            }
            int inTopRight = 0;
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                // Keys without a sub-label are skipped; each key that has one must change at least
                // one pixel in its top right quarter.
                if (key.getSubLabel() == null || key.getSubLabel().length() == 0) {
                    continue;
                }
                int own = 0;
                // The rows of the key's top half and the columns of its right half form the top
                // right quarter.
                for (int y = key.getY(); y < key.getY() + key.getHeight() / 2; y++) {
                    for (int x = key.getX() + key.getWidth() / 2; x < key.getX() + key.getWidth(); x++) {
                        own += with.getPixel(x, y) == without.getPixel(x, y) ? 0 : 1;
                    }
                }
                assertTrue(mode + ": no sub-label on " + key.getLabel(), own > 0);
                inTopRight += own;
            }
            // Every changed pixel must be counted inside some key's top right quarter. A sub-label
            // drawn anywhere else makes the total larger than this sum.
            assertEquals(mode + ": sub-label pixels outside their keys' top right", changed, inTopRight);
        }
    }

    /** The keyboard drawn afresh (its buffer dropped, as on a new size) with the keys' symbols shown or hidden. */
    private static Bitmap drawn(CustomKeyboardView view, boolean symbolsVisible) {
        // The setting is written before the size change, so the redraw reads it.
        Settings.getInstance().putBoolean("qwerty_keyboard_symbols_visible", symbolsVisible);
        view.onSizeChanged(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts distinct colours at every third pixel in both directions, which is enough to tell a
     * drawn keyboard from a blank one.
     */
    private static int colours(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Set<Integer> seen = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y += 3) {
            for (int x = 0; x < bitmap.getWidth(); x += 3) {
                seen.add(bitmap.getPixel(x, y));
            }
        }
        return seen.size();
    }
}
