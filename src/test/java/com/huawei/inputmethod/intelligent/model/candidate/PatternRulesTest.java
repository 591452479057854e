/*
 * Pins down the regular expressions behind the helper methods of Tools and TextUtil by giving each
 * helper a short input whose answer depends on one pattern. The three tests call only static
 * helpers and assert their return values, so they share no state and can run in any order. The
 * trailing comments name the pattern each assertion exercises, so an edit to a pattern shows up as
 * a failure on the line carrying its name.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The rules resting on the patterns of util/Tools and TextUtil: each check fails when its pattern does not
 * match what it names; PunctuationCandidate's leadingPattern and tailPattern are checked through the bar by
 * AssociateCandidateTest.punctuationFitsTheSentence.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternRulesTest {
    @Test
    public void letterAndHanziRunsAreFound() {
        // Runs come back in input order, and the capital C in "abCde" ends a run instead of
        // joining it, giving "ab" and "de".
        assertEquals(Arrays.asList("ab", "de"), Tools.findAllLetterRuns("abCde"));        // lettersPattern
        // In "ab中cd" the Hanzi is what splits the Latin letters into runs, and countMatchChars on
        // the same input counts only the four Latin letters.
        assertEquals(Arrays.asList("ab", "cd"), Tools.findAllLetterRunsF("ab中cd"));      // letterRunPattern
        assertEquals(4, Tools.countMatchChars("ab中cd"));                                  // letterRunPattern
        assertEquals(Arrays.asList("中文", "汉字"), Tools.findAllMultiLetters("ab中文cd汉字")); // multiLetterPattern
        assertTrue(Tools.matchesMultiLetterPattern("中文"));                                // multiLetterPattern
        // lastMatch keeps the final Hanzi run "汉字", not "中文", which findAllMultiLetters lists
        // first for the same kind of input.
        assertEquals("汉字", Tools.lastMatch("ab中文cd汉字"));                                // lastMatchPattern
        assertEquals("it's", Tools.firstGroup("你好 it's"));                                 // groupPattern
        // The two trailing spaces do not stop "hello" from being taken as the trailing group.
        assertEquals("hello", Tools.trailingGroup("say hello  "));                          // groupPattern
        assertEquals("..", Tools.leadingSpecialChars("..abc"));                             // leadingCharPattern
        // The leading run may contain letters and dots together: "AB..cd" yields "AB..", stopping
        // only where the lowercase "cd" begins.
        assertEquals("AB..", Tools.leadingLettersOrDigits("AB..cd"));                       // leadingCharPattern
    }

    /**
     * Most predicates are checked on one input that must match and one that must not, so a pattern
     * that matched everything or nothing fails at least one assertion.
     */
    @Test
    public void wordsAreClassified() {
        assertTrue(Tools.matchesLetterPattern("Hello"));                                    // letterPattern
        assertTrue(Tools.isAllUpperCase("ABC"));                                            // letterPattern
        assertFalse(Tools.isAllUpperCase("AB1"));
        // Latin letters alone are not enough for isFullMatch: "hello" is rejected while "hello你"
        // passes.
        assertTrue(Tools.isFullMatch("hello你"));                                           // fullMatchPattern
        assertFalse(Tools.isFullMatch("hello"));
        assertTrue(Tools.hasNoSpecialChar("abc"));                                          // specialCharPattern
        assertFalse(Tools.hasNoSpecialChar("a-c"));
        assertFalse(Tools.containsSpecialSymbolA("abc"));                                   // specialSymbolPatternA
        assertTrue(Tools.containsSpecialSymbolA("a,b"));
        // An apostrophe is not a symbol for containsSymbol, but a space is, so a contraction such
        // as "it's" counts as symbol-free.
        assertFalse(Tools.containsSymbol("it's"));                                          // symbolPattern
        assertTrue(Tools.containsSymbol("a b"));
        assertFalse(Tools.containsTone("abc"));                                             // tonePattern
        assertTrue(Tools.containsTone("a你"));
        assertFalse(Tools.containsDigit("abc"));                                            // digitPattern
        assertTrue(Tools.containsDigit("a1"));
        // containsKey reacts to the uppercase B in "aBc", and an all-lowercase word gives no
        // match.
        assertFalse(Tools.containsKey("abc"));                                              // keyPattern
        assertTrue(Tools.containsKey("aBc"));
        assertFalse(Tools.containsSpecialSymbol("abc"));                                    // specialSymbolPattern
        // A tab character counts as a special symbol.
        assertTrue(Tools.containsSpecialSymbol("a\tb"));
    }

    @Test
    public void linkTagsAreRecognised() {
        // The tagged text comes from addLinkTag with index 0, so this check follows whatever
        // markup addLinkTag produces; the untagged words on the next line must not match.
        assertTrue(TextUtil.containsMatch("见" + TextUtil.addLinkTag("隐私声明", 0)));          // MATCH_PATTERN
        assertFalse(TextUtil.containsMatch("见隐私声明"));
    }
}
