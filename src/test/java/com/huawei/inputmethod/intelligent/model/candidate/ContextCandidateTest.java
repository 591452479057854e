/*
 * Checks sources that read the written text or the received chat in a field of a supported chat
 * package: date words, arithmetic, the profile's home address and answers to a received message.
 * Expected dates are computed from the current calendar with the app's own string resources, so
 * they match whatever day the test runs. reply builds a one-message DialogText marked as received
 * and passes it to the three-argument Bar.load.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Sources that read the text being written or the chat: calendar, compute, location, local rules, smart reply. */
@RunWith(RobolectricTestRunner.class)
public class ContextCandidateTest {
    /**
     * awaitAppStart waits until this package counts as a supported app.
     */
    private final EditorInfo chat = Bar.editor(InputType.TYPE_CLASS_TEXT, "com.tencent.mm");

    @Before
    public void agree() throws InterruptedException {
        Bar.agreeToSmartInput();
    }

    @Test
    public void dateWordsOfferDateWeekdayAndLunarDay() throws Exception {
        // Tomorrow is computed from the run's current date, the same calendar the app reads.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months start at 0, hence the + 1 before formatting.
        String date = RuntimeEnvironment.getApplication().getString(R.string.date_format,
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        String weekday = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.week_array)[tomorrow.get(Calendar.DAY_OF_WEEK) - 1];
        List<String> words = Bar.load(Bar.PINYIN, Bar.info(chat, "我们明天"));
        // The lunar day comes first, then the weekday, then the date.
        assertTrue(words.toString(), words.get(0).startsWith("农历"));
        assertEquals(weekday, words.get(1));
        assertEquals(date, words.get(2));
        // a four-digit year offers today's date and the year word; the year plus 年 offers the months
        assertTrue(Bar.load(Bar.PINYIN, Bar.info(chat, "2024")).contains(
                RuntimeEnvironment.getApplication().getString(R.string.year_text)));
        assertTrue(Bar.load(Bar.PINYIN, Bar.info(chat, "2024年")).contains(
                RuntimeEnvironment.getApplication().getString(R.string.month_format, 12)));
    }

    @Test
    public void arithmeticBeforeEqualsOffersItsResult() throws Exception {
        assertEquals("1+2=3", Bar.load(Bar.PINYIN, Bar.info(chat, "1+2=")).get(0));
        assertEquals("2*3²=18", Bar.load(Bar.PINYIN, Bar.info(chat, "2乘3的平方等于")).get(0));
        // Results are shown rounded to two decimals, so 10/3 gives 3.33.
        assertEquals("10/3=3.33", Bar.load(Bar.PINYIN, Bar.info(chat, "10/3=")).get(0));
        // a number right before a bracket leaves two values: no answer rather than the last one
        assertFalse(Bar.load(Bar.PINYIN, Bar.info(chat, "2(3+4)=")).contains("2(3+4)=7"));
        // the switch for intelligent input turns it off
        Settings.getInstance().setIntelligentStatementInput(false);
        assertFalse(Bar.load(Bar.PINYIN, Bar.info(chat, "1+2=")).contains("1+2=3"));
    }

    @Test
    public void livingPhraseOffersTheHomeAddressOfTheProfile() throws Exception {
        Bar.profile("HomeAddress", "北京市海淀区中关村大街1号");
        // Text ending in the phrase for where one lives puts the HomeAddress entry first.
        assertEquals("北京市海淀区中关村大街1号", Bar.load(Bar.PINYIN, Bar.info(chat, "我现在住在")).get(0));
        // The shorter phrase must not offer the address.
        assertFalse(Bar.load(Bar.PINYIN, Bar.info(chat, "我住")).contains("北京市海淀区中关村大街1号"));
    }

    @Test
    public void receivedQuestionIsAnsweredByTheLocalRules() throws Exception {
        // the rules come from pattern.json and rule.json, loaded when the app starts
        // the smart (NLU) candidates come first, then the rule answers
        assertTrue(reply("你吃饭了吗").containsAll(Arrays.asList("吃饭了", "还没吃饭")));
        assertTrue(reply("帮我带杯咖啡").containsAll(Arrays.asList("好的", "马上带杯咖啡")));
        // no rule fits and smart reply stays off until its model is downloaded: the default words show
        assertFalse(Settings.getInstance().isSmartReplyDownloaded());
        // 我 heads the simplified default words, as the association test shows for an empty field.
        assertTrue(reply("周末一起去爬山").contains("我"));
    }

    /** What the bar offers in an empty reply field after {@code received} came in. */
    private List<String> reply(String received) throws InterruptedException {
        DialogText.Dialogue dialogue = new DialogText.Dialogue();
        dialogue.setTxt(received);
        // Marked as received, so this is the message being answered.
        dialogue.setIsSender(DialogText.Dialogue.IS_RECEIVER);
        DialogText dialogText = new DialogText();
        dialogText.setDialogues(Collections.singletonList(dialogue));
        dialogText.setPackageName("com.tencent.mm");
        dialogText.setGroupName("friend");
        dialogText.setDialogType("SINGLE");
        ImeInfo info = Bar.info(chat, "");
        // inputHasText is forced to true even though before is empty, and smart input is switched
        // on. Bar.info leaves the first false and never sets the second.
        info.setInputHasText(true);
        info.setSmartInput(true);
        return Bar.load(Bar.PINYIN, info, dialogText);
    }
}
