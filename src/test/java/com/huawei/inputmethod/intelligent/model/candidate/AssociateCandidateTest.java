/*
 * Checks the sources that react to the text before the cursor: Chinese and English next words,
 * emoji whose name was written, sentence-ending punctuation and text the user has written
 * repeatedly. Each test builds an ImeInfo for a plain text field with Bar.info and reads the words
 * that Bar.load gets from the presenter for a keyboard mode. The repeat count in
 * SmartCandidateCache is shared by the whole process, so setup clears it before every test.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Sources that follow the last words written: associations, emoji, punctuation, continue input. */
@RunWith(RobolectricTestRunner.class)
public class AssociateCandidateTest {
    private final EditorInfo note = Bar.editor(InputType.TYPE_CLASS_TEXT, "com.example.notes");

    @Before
    public void agree() throws InterruptedException {
        // This must come before any load, so that the default word tables are filled and smart
        // input is switched on.
        Bar.agreeToSmartInput(); // with the NLU app installed, as the program binds it
        // the count of repeated text lives as long as the process: start from none
        SmartCandidateCache.updateRepeatCount("", false);
    }

    @Test
    public void chineseAssociationFollowsTheLastWordElseDefaultWords() throws Exception {
        assertTrue(Bar.load(Bar.PINYIN, Bar.info(note, "中")).contains("国"));
        // An empty text before the cursor has no last word, so the default word table leads the
        // bar. Only its first three positions are asserted.
        assertEquals(Arrays.asList("我", "你好", "谢谢"), Bar.load(Bar.PINYIN, Bar.info(note, "")).subList(0, 3));
        // the keyboards of the limited list take the traditional words
        assertTrue(Bar.load(Bar.TRADITIONAL, Bar.info(note, "")).containsAll(Arrays.asList("謝謝", "在嗎")));
    }

    @Test
    public void englishAssociationCompletesContractionsAndNextWords() throws Exception {
        assertEquals(Arrays.asList("I'm", "I've", "I'd", "I'll"), Bar.load(Bar.ENGLISH, Bar.info(note, "I'")));
        assertTrue(Bar.load(Bar.ENGLISH, Bar.info(note, "good ")).contains("Morning"));
        assertTrue(Bar.load(Bar.ENGLISH, Bar.info(note, "")).containsAll(Arrays.asList("Hello", "Thanks")));
    }

    @Test
    public void emojiNameOffersItsEmoji() throws Exception {
        List<String> words = Bar.load(Bar.PINYIN, Bar.info(note, "今天很开心微笑"));
        // Position 1 shows the emoji's name as its word. resolveText on the CandidateWord kept in
        // Bar.shown gives the emoji built from code point 0x1F642.
        assertEquals("微笑", words.get(1));
        assertEquals(new String(Character.toChars(0x1F642)), Bar.shown.get(1).resolveText().toString());
    }

    @Test
    public void punctuationFitsTheSentence() throws Exception {
        assertEquals("？", Bar.load(Bar.PINYIN, Bar.info(note, "这个多少钱")).get(0));
        assertEquals("！", Bar.load(Bar.PINYIN, Bar.info(note, "你好")).get(0));
        assertEquals("！", Bar.load(Bar.PINYIN, Bar.info(note, "祝你生日快乐")).get(0));
        assertTrue(Bar.load(Bar.PINYIN, Bar.info(note, "好的")).contains("。"));
    }

    @Test
    public void textWrittenTwiceIsOfferedFirst() throws Exception {
        // One recorded write is not enough, because after it the default words still lead. Only
        // the second write raises the text to the top.
        SmartCandidateCache.updateRepeatCount("收到，马上到", true);
        assertEquals("我", Bar.load(Bar.PINYIN, Bar.info(note, "")).get(0));
        SmartCandidateCache.updateRepeatCount("收到，马上到", true);
        assertEquals("收到，马上到", Bar.load(Bar.PINYIN, Bar.info(note, "")).get(0));
    }
}
