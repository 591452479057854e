/*
 * Checks the auto-fill sources that the field type selects: e-mail suffixes, web address parts,
 * values from the user-profile content provider and earlier text of a search field. Every request
 * goes through fill, which builds an editor for a fixed shop package and loads the bar for a
 * keyboard mode. The mode and the inputType together pick the source, so each test passes both.
 * Removing a suffix and storing search text change stored state that later loads in the same test
 * read back.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.storage.cache.InputTextCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Auto fill: e-mail suffixes, web addresses, the user profile (name, phone, e-mail, express address), search history. */
@RunWith(RobolectricTestRunner.class)
public class AutoFillCandidateTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @Before
    public void agree() throws InterruptedException {
        Bar.agreeToSmartInput(); // with the NLU app installed, as the program binds it
    }

    /** What the keyboard LatinIME loads for the field offers there. */
    private static List<String> fill(int mode, int inputType, String before) throws InterruptedException {
        // A fresh EditorInfo is built on every call, so fieldId stays 0 and imeOptions stays
        // unset. The search test builds its own editor so it can set them.
        return Bar.load(mode, Bar.info(Bar.editor(inputType, "com.example.shop"), before));
    }

    @Test
    public void emailSuffixesCompleteTheAddressUntilRemoved() throws Exception {
        int email = TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        // With nothing after the @ the bare suffixes are listed, and only the first two are
        // asserted.
        assertEquals(Arrays.asList("qq.com", "163.com"), fill(Bar.EMAIL, email, "abc@").subList(0, 2));
        // A typed prefix filters the suffixes and joins each one to the local part. For example,
        // abc@1 keeps the two suffixes that start with 1.
        assertEquals(Arrays.asList("abc@163.com", "abc@126.com"), fill(Bar.EMAIL, email, "abc@1"));
        // After a dot inside the domain, only endings are offered.
        assertEquals(Arrays.asList("com", "cn", "net"), fill(Bar.EMAIL, email, "abc@mail."));
        // a long press removes a suffix for good
        fill(Bar.EMAIL, email, "abc@1");
        new CandidateWordPresenter(null).removeCandidate(Bar.shown.get(0));
        assertEquals(Collections.singletonList("abc@126.com"), fill(Bar.EMAIL, email, "abc@1"));
    }

    @Test
    public void webAddressFieldsOfferSchemesHostsAndDomains() throws Exception {
        int uri = TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        assertEquals(Arrays.asList("www.", "http://", "https://"), fill(Bar.URI, uri, ""));
        assertEquals(Arrays.asList("baidu.com", "qq.com", "163.com", "sina.com.cn"), fill(Bar.URI, uri, "www."));
        assertEquals(Arrays.asList("//", "//www."), fill(Bar.URI, uri, "http"));
        assertEquals(Arrays.asList(".com", ".cn", ".net", ".org"), fill(Bar.URI, uri, "abc"));
    }

    @Test
    public void profileFillsNamePhoneEmailAndExpressFields() throws Exception {
        Bar.profile("FullName", "张三", "CellphoneNumber", "+8613912345678", "EmailAddress", "zs@example.com",
                "ExpressAddress", "上海市浦东新区世纪大道100号");
        // Each field type reads one profile entry. A person-name field gets FullName, and a phone
        // field gets CellphoneNumber with the leading +86 dropped.
        assertEquals(Collections.singletonList("张三"), fill(Bar.PINYIN, TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, ""));
        assertEquals(Collections.singletonList("13912345678"), fill(Bar.DIGIT, InputType.TYPE_CLASS_PHONE, ""));
        assertEquals(Collections.singletonList("zs@example.com"), fill(Bar.EMAIL, TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ""));
        assertEquals(Collections.singletonList("上海市浦东新区世纪大道100号"),
                fill(Bar.PINYIN, TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, ""));
        // with intelligent input switched off the profile is not read
        Settings.getInstance().setIntelligentStatementInput(false);
        // The same name request after the switch is turned off must not contain the stored name.
        assertTrue(!fill(Bar.PINYIN, TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, "").contains("张三"));
    }

    @Test
    public void searchFieldOffersWhatWasSearchedThere() throws Exception {
        EditorInfo search = Bar.editor(TEXT, "com.example.shop");
        // The search action and fieldId are set before the text is stored, so the later lookup
        // uses the same field.
        search.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        search.fieldId = 7;
        // the input method keeps the text of the search field and writes it to ime.db when input ends
        InputTextCache.putInputText(search, "", "北京天气", false);
        // The write finishes in the background, so the loop polls up to 100 times at 20 ms
        // intervals until the stored text comes back.
        InputTextCache.flushPendingInputTexts(true);
        List<String> words = Collections.emptyList();
        for (int i = 0; i < 100 && words.isEmpty(); i++) {
            Thread.sleep(20);
            // The text before the cursor shares a word with the stored search, and the whole
            // stored entry is offered.
            words = Bar.load(Bar.PINYIN, Bar.info(search, "天气 "));
        }
        assertEquals(Collections.singletonList("北京天气"), words);
    }
}
