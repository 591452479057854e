/*
 * Drives Chinese composition from start to finish through ImeHost. chinese() starts a host on a
 * text field, presses the language key until the switcher's mode matches the Chinese value, then
 * selects the requested mode directly. Each test then types key names through typing(), reads the
 * composing span and the candidate bar, and picks words through pick(). The latest host is kept in
 * a static field so the @After method can switch it back to English for the tests that follow.
 * Each test calls chinese() first, because typing() and pick() act on the host it returns.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.view.VerticalCandidateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Chinese input through the pinyin stand-in: full-keyboard and nine-key pinyin, paging, stroke. */
@RunWith(RobolectricTestRunner.class)
public class ChineseInputTest {
    private static ImeHost host;

    /** Starts the keyboard, presses the language key until Chinese shows and picks the layout from the switch bubble. */
    static ImeHost chinese(int mode) {
        host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // At most three language-key presses. The loop stops early once the mode's bits under mask
        // 0xd0000000 equal 0x10000000, so a keyboard already there gets no press. If no press
        // matches, the code still goes on to select the mode.
        for (int i = 0; i < 3 && (host.ime.getKeyboardSwitcher().getCurrentMode() & 0xd0000000) != 0x10000000; i++) {
            host.touch(ImeHost.codeOf("lang"));
        }
        // The mode is selected only when it differs from the current one. idle() then runs the
        // main looper so work queued by the switch is done before any key is looked up.
        if (host.ime.getKeyboardSwitcher().getCurrentMode() != mode) {
            host.ime.onModeSelected(mode);
            host.idle();
        }
        return host;
    }

    /** Leaves the keyboards as a first start has them (pinyin last used, English shown) for the tests after. */
    @After
    public void backToEnglish() {
        leaveChinese();
    }

    static void leaveChinese() {
        // Selecting 285282560 before the language-key press fixes which mode the press switches
        // from, whatever mode the test ended in.
        host.ime.onModeSelected(285282560);
        host.touch(ImeHost.codeOf("lang"));
    }

    /** Touches the keys named, one after another. */
    static ImeHost typing(ImeHost host, String keys) {
        // Key names are separated by single spaces and each goes through ImeHost.codeOf, so
        // "space" and "delete" are named keys and single characters are letters or digits. The
        // assertion names the key when the current keyboard has no key with that code.
        for (String key : keys.split(" ")) {
            assertTrue("key " + key, host.touch(ImeHost.codeOf(key)));
        }
        return host;
    }

    /** Taps a word of the candidate bar, as the bar does on a tap. */
    static void pick(ImeHost host, String word) {
        // candidates() builds its list from the same bar in the same order, so this index is also
        // the index into getSuggestions() below. A word shown twice resolves to its first place.
        int index = host.candidates().indexOf(word);
        assertTrue(word + " in " + host.candidates(), index >= 0);
        host.ime.handleCandidateClick(index,
                host.ime.getCandidateViewContainer().getCurrentShowCandidateView().getSuggestions().get(index), true);
        // idle() lets the commit and the bar update that follows it reach the editor before the
        // test reads them.
        host.idle();
    }

    @Test
    public void pinyinOnFullKeyboardCommitsPickAndAssociates() {
        // The composing span holds the raw letters while the bar's first entry is the whole
        // phrase. After the pick, the bar holds words that follow it, so 吗 is expected there.
        ImeHost host = typing(chinese(285282560), "n i h a o");
        assertEquals("nihao", host.composing());
        assertEquals("你好", host.candidates().get(0));
        pick(host, "你好");
        assertEquals("你好", host.text());
        assertTrue(host.candidates().toString(), host.candidates().contains("吗"));
    }

    @Test
    public void partOfLongerSpellingIsFixedThenDeleteAndSpace() {
        ImeHost host = typing(chinese(285282560), "n i h a o s h i j i e");
        // Picking 你 fixes only the first syllable. The composing text becomes that character plus
        // the unspent letters haoshijie, and the bar turns to candidates for the remainder.
        pick(host, "你");
        assertEquals("你haoshijie", host.composing());
        assertEquals("好世界", host.candidates().get(0));
        // delete removes the last letter, e, leaving haoshiji. space then commits the top reading
        // of the whole composition, which the test expects to be 你好世界 with an empty span.
        typing(host, "delete");
        assertEquals("你haoshiji", host.composing());
        typing(host, "space");
        assertEquals("你好世界", host.text());
        assertEquals("", host.composing());
    }

    @Test
    public void moreCandidatesPageInWhenTheBarMovesOn() {
        ImeHost host = typing(chinese(285282560), "s");
        int shown = host.candidates().size();
        assertFalse(host.candidates().contains("师"));
        // The bar at first holds only the words it shows for a single s. Swiping shown+2 times
        // moves the selection past that end, after which more words, 师 among them, must be on the
        // bar.
        for (int i = 0; i < shown + 2; i++) {
            host.ime.swipeRight(); // the keyboard's swipe gesture moves the bar's selection on
        }
        assertTrue(host.candidates().toString(), host.candidates().size() > shown && host.candidates().contains("师"));
    }

    @Test
    public void nineKeyPinyinWithSpellingBar() {
        // Digits 6 4 4 2 6 compose as nihao, and the spelling list's first entry is the first
        // syllable, ni.
        ImeHost host = typing(chinese(301993984), "6 4 4 2 6");
        assertEquals("nihao", host.composing());
        VerticalCandidateView spellings = (VerticalCandidateView) host.inputView.findViewById(R.id.candidatesVert);
        assertEquals("ni", spellings.getSuggestions().get(0).getContent().toString());
        // Picking the bar's first word commits the whole phrase at once. The second round instead
        // picks 你 and then 好, one syllable at a time.
        pick(host, host.candidates().get(0));
        assertEquals("你好", host.text());
        typing(host, "6 4 4 2 6");
        pick(host, "你");
        assertEquals("你hao", host.composing());
        pick(host, "好");
        assertEquals("你好你好", host.text());
        typing(host, "6 4");
        List<CandidateWord> bar = spellings.getSuggestions();
        // Searches the spelling list for mi after the keys 6 4. Touching that row then replaces
        // the composition with mi.
        int mi = 0;
        while (!"mi".equals(bar.get(mi).getContent().toString())) {
            mi++;
        }
        host.touchSpelling(mi);
        assertEquals("mi", host.composing());
        assertEquals("米", host.candidates().get(0));
    }

    /** Enter during a 9-key composition commits the spelling the field shows, not the keys' digits. */
    @Test
    public void nineKeyEnterCommitsTheShownSpelling() {
        assertEquals("ni", typing(chinese(301993984), "6 4 enter").text());
    }

    /** A held 9-key key (simplified and Traditional) lifted without sliding types its digit, the bubble's preselected
     * character; a tap composes; held while composing, it commits the composition's first word first. */
    @Test
    public void heldNineKeyTypesItsDigit() {
        try {
            // The same steps run twice, with Traditional off and then on. The setting changes the
            // mode the switcher reports (301993984 becomes 838864896), while the held-key results
            // must stay the same.
            for (boolean traditional : new boolean[] {false, true}) {
                Settings.getInstance().putBoolean("traditional_chinsese", traditional);
                ImeHost host = chinese(301993984);
                assertEquals(traditional ? 838864896 : 301993984, host.ime.getKeyboardSwitcher().getCurrentMode());
                assertTrue(host.hold('2', 1200));
                // Together the two holds leave 21, so held for 1200 ms the key with code -108
                // gives 1, just as holding 2 gave 2.
                assertTrue(host.hold(-108, 1200));
                assertEquals("21", host.text());
                assertEquals("a", typing(host, "2").composing());
                // held while composing: the composition's first word goes before the digit, the spellings go
                String first = host.candidates().get(0);
                assertTrue(host.hold('3', 1200));
                assertEquals("21" + first + "3", host.text());
                assertEquals(Arrays.asList(), host.spellings());
                // Each pass leaves Chinese itself so the next pass's chinese() starts over. The
                // finally block resets the Traditional flag even when an assertion fails.
                leaveChinese();
            }
        } finally {
            Settings.getInstance().putBoolean("traditional_chinsese", false);
        }
    }

    @Test
    public void strokeInputFromTheModeSwitch() {
        // In this mode the digit keys enter strokes, so 1 2 is a two-stroke sequence whose
        // candidates include 十.
        ImeHost host = typing(chinese(318771200), "1 2");
        pick(host, "十");
        assertEquals("十", host.text());
        // the * key (6) stands for any stroke
        assertTrue(typing(host, "1 6").candidates().toString(), host.candidates().containsAll(Arrays.asList("十", "七", "二")));
    }

    /** The words of the hot dictionaries bundled with the app are offered for their spelling. */
    @Test
    public void bundledHotWordsForTheirSpelling() throws Exception {
        ImeHost host = chinese(285282560);
        TestDevice.drainTasks(); // the bundled resources load in the background at the start
        assertTrue(typing(host, "a o y u n h u i").candidates().toString(), host.candidates().contains("奥运会"));
        // space commits the first phrase before the second is typed, so the second lookup starts
        // from an empty composition.
        assertTrue(typing(host, "space t a n g p i n g").candidates().toString(), host.candidates().contains("躺平"));
    }
}
