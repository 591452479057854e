/*
 * Drives the whole input method through ImeHost. It starts the service on an editor of a given
 * input type, types keys and touches words on the candidate bar, then checks the bar's words and
 * the editor's text. Requests complete on other threads and on the main looper, so every step is
 * followed by settle, which idles the host in a fixed rhythm before reading the bar. pick waits
 * the same way after its touch. The layout preference and the repeat count outlive a test, so
 * tests that need a layout set it first, and teardown restores English and clears the count.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** From the input method itself (LatinIME on an editor): the bar shows a source's words and a pick puts one into the editor. */
@RunWith(RobolectricTestRunner.class)
public class CandidateBarImeTest {
    /**
     * This is the emoji expected second on the bar after the pinyin for 中国, written as a surrogate
     * pair.
     */
    private static final String FLAG = "\uD83C\uDDE8\uD83C\uDDF3";
    /**
     * Layout value for the nine-key pinyin keyboard, passed to setKeyboardLayout like the Bar
     * modes.
     */
    private static final int NINE_KEY = 301993984;

    @Before
    public void agree() throws InterruptedException {
        Bar.agreeToSmartInput(); // with the NLU app installed, as the program binds it
    }

    @After
    public void backToTheDefaultKeyboard() {
        // the stored layout may outlive this test's application: leave the English default (en locale) behind
        KeyboardStatePref.getInstance().setKeyboardLayout(Bar.ENGLISH);
        SmartCandidateCache.updateRepeatCount("", false); // a repeated text would lead later bars
    }

    @Test
    public void copiedNumberIsOfferedInAPhoneFieldAndPickedIntoIt() throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("sms", "13800138000"));
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_PHONE);
        // A phone field offers the copied number alone.
        assertEquals(Arrays.asList("13800138000"), settle(host));
        pick(host, 0);
        assertEquals("13800138000", host.text());
        // After the pick the copied number is used up, so the refreshed bar no longer lists it.
        assertFalse(host.candidates().contains("13800138000"));
    }

    @Test
    public void chineseAssociationFollowsAPickedWord() throws Exception {
        // The layout is set before start, so the host opens on the pinyin keyboard.
        KeyboardStatePref.getInstance().setKeyboardLayout(Bar.PINYIN);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        settle(host);
        type(host, "zhong");
        // Touching where 中 is drawn commits it, and the bar then turns to words that follow it.
        pick(host, settle(host).indexOf("中"));
        assertEquals("国", settle(host).get(0));
        pick(host, 0);
        assertEquals("中国", host.text());
        // the flag of the name comes second; a word after it is the word touched
        List<String> next = settle(host);
        assertEquals(FLAG, next.get(1));
        // Position 2 is the first word after the emoji. Its text was captured before the pick, so
        // the editor text can be compared with it.
        pick(host, 2);
        assertEquals("中国" + next.get(2), host.text());
    }

    @Test
    public void englishNextWordsFollowAWordAndSpace() throws Exception {
        KeyboardStatePref.getInstance().setKeyboardLayout(Bar.ENGLISH);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        settle(host);
        for (String key : new String[] {"g", "o", "o", "d", "space"}) {
            // Each key goes through codeOf and is idled on its own. The final space ends the word,
            // so the bar turns to next-word suggestions.
            host.touch(ImeHost.codeOf(key));
            host.idle();
        }
        assertEquals(Arrays.asList("Morning", "Night", "Luck", "Day"), settle(host));
        pick(host, 0);
        assertTrue(host.text(), host.text().startsWith("good Morning"));
    }

    @Test
    public void arithmeticInTheEditorOffersItsResult() throws Exception {
        KeyboardStatePref.getInstance().setKeyboardLayout(Bar.ENGLISH);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        settle(host);
        // commitText bypasses the keyboard, so nothing reacts until the space key is touched.
        host.inputConnection.commitText("1+2=", 1); // pasted
        host.touch(ImeHost.codeOf("space"));
        List<String> words = settle(host);
        assertEquals("1+2=3", words.get(0));
    }

    @Test
    public void aCursorMoveRefreshesTheBarAndTheSumReplacesItsFormula() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        settle(host);
        host.inputConnection.commitText("1+2=", 1); // pasted: the input method hears only the cursor move
        // The old selection is 0,0 and the new one is 4,4, the length of 1+2=, with -1 meaning no
        // composing region. This report alone triggers the refresh.
        host.ime.onUpdateSelection(0, 0, 4, 4, -1, -1);
        assertEquals("1+2=3", settle(host).get(0));
        pick(host, 0);
        // If the pick were appended, the text would read 1+2=1+2=3, which contains 1+2=1. The
        // check therefore requires the sum to replace the formula.
        assertTrue(host.text(), host.text().startsWith("1+2=3") && !host.text().contains("1+2=1"));
    }

    @Test
    public void anEmailSuffixCompletesTheTypedAddress() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        settle(host);
        // onText inserts the whole string at once instead of key by key.
        host.ime.onText("abc@1");
        int index = settle(host).indexOf("abc@163.com");
        assertTrue(host.candidates().toString(), index >= 0);
        pick(host, index);
        // trim drops surrounding whitespace, so only the address itself is compared.
        assertEquals("abc@163.com", host.text().trim());
    }

    @Test
    public void aTextSentTwiceIsOfferedAgain() throws Exception {
        KeyboardStatePref.getInstance().setKeyboardLayout(Bar.PINYIN);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        settle(host);
        for (int i = 0; i < 2; i++) {
            host.ime.commitText("明天见");
            // Emptying the field and reporting a cursor move from 3 to 0 makes the text count as
            // sent. This is done twice because one send does not yet put it first.
            host.editText.setText(""); // sent: the chat app empties its field
            host.ime.onUpdateSelection(3, 3, 0, 0, -1, -1);
            settle(host);
        }
        assertEquals("明天见", host.candidates().get(0));
    }

    /** A touch on the bar commits the word drawn there: the first, second and third, in English and in pinyin on the
     * full and the nine-key keyboard, where the flag emoji stands second, after the word it matches. */
    @Test
    public void aTouchOnTheBarCommitsTheWordDrawnThere() throws Exception {
        // The loops cover three layouts times the first three positions, nine runs in all. Each
        // run uses a fresh host so picks from an earlier run do not carry over.
        for (int layout : new int[] {Bar.ENGLISH, Bar.PINYIN, NINE_KEY}) {
            KeyboardStatePref.getInstance().setKeyboardLayout(layout);
            for (int index = 0; index < 3; index++) {
                ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
                settle(host);
                // On the nine-key keyboard the same pinyin as zhongguo is typed as its key digits.
                type(host, layout == Bar.ENGLISH ? "he" : layout == Bar.PINYIN ? "zhongguo" : "94664486");
                String word = settle(host).get(index);
                pick(host, index);
                // the flag stands for all the pinyin; after a shorter word the pinyin left over stays composing
                assertEquals(layout == Bar.ENGLISH ? word : Arrays.asList("中国", FLAG, "中guo").get(index), host.text().trim());
            }
        }
    }

    /** An English word picked on the bar is learned: it ranks higher the next time its beginning is typed. */
    @Test
    public void aPickedEnglishWordRanksHigherNextTime() throws Exception {
        KeyboardStatePref.getInstance().setKeyboardLayout(Bar.ENGLISH);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        settle(host);
        type(host, "wa");
        // This is the rank before learning, and the later assertion needs a strictly smaller
        // index.
        int rank = settle(host).indexOf("wait");
        pick(host, rank);
        type(host, "wa");
        List<String> again = settle(host);
        assertTrue(again.toString(), again.indexOf("wait") < rank);
        // the input method going away saves what it learned, for the next start to read
        host.ime.onDestroy();
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "userdata.dat");
        // After the one pick, the saved file must contain the text wait 1.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("wait 1"));
    }

    private static void type(ImeHost host, String letters) {
        for (char key : letters.toCharArray()) {
            // touch takes the char as its key code, and each key is idled before the next so the
            // composing text updates in order.
            host.touch(key);
            host.idle();
        }
    }

    /** The bar's words once the requests in flight are answered. */
    private static List<String> settle(ImeHost host) throws InterruptedException {
        // Twelve rounds of idle plus a 25 ms sleep, about 300 ms, give requests in flight time to
        // answer before the bar is read.
        for (int i = 0; i < 12; i++) {
            host.idle();
            Thread.sleep(25);
        }
        return host.candidates();
    }

    /** The user touches the bar's {@code index}th word where it is drawn. */
    private static void pick(ImeHost host, int index) throws InterruptedException {
        // The test fails if touchWord returns false for that position.
        assertTrue(host.touchWord(index));
        settle(host);
    }
}
