/*
 * Drives the candidate bar through the Bar helpers to check three sources of suggestions: a
 * verification code taken from a received SMS, phone numbers from contacts, the user profile and
 * the clipboard, and texts the user wrote earlier and that InputTextCache stored. Each test agrees
 * to smart input first, loads the bar for an EditorInfo built from an input type and a package
 * name, and asserts on the returned words or on Bar.shown. Written texts go through
 * InputTextCache, are flushed, and the test then sleeps so they are in storage before the bar is
 * loaded again.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.contacts.standin.ContactsStandInProvider;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.cache.InputTextCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

/** Verification codes, phone numbers (contacts, clipboard, profile) and what was written before (prefix match, input history). */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndHistoryCandidateTest {
    /**
     * Plain text field of the chat package, shared by the contact and history tests as the field
     * the bar is loaded for.
     */
    private final EditorInfo chat = Bar.editor(InputType.TYPE_CLASS_TEXT, "com.tencent.mm");

    @Before
    public void agree() throws InterruptedException {
        // Each test relies on smart input having been agreed to before it loads the bar.
        Bar.agreeToSmartInput();
    }

    @Test
    public void codeOfAReceivedSmsIsOfferedUntilPicked() throws Exception {
        Settings.getInstance().setVerificationCodeAutomaticFilling(true);
        // A received message, not a sent one, stamped with the current time and holding the
        // six-digit code the bar must later offer.
        final DialogText.Dialogue sms = new DialogText.Dialogue();
        sms.setTxt("【银行】您的验证码是482913，5分钟内有效");
        sms.setIsSender(DialogText.Dialogue.IS_RECEIVER);
        sms.setTimestamp(System.currentTimeMillis());
        // as the SMS observer hands it to the input method, off the main thread
        Thread reader = new Thread(() -> new CandidateWordPresenter(null).queryDialogueCandidates(sms, "verificationCode", null));
        // The query runs on a worker thread, while the test keeps the main thread for itself.
        reader.start();
        // The main looper is idled between 20 ms joins, so work the query posts to the main thread
        // runs while the test waits for the worker.
        while (reader.isAlive()) {
            ShadowLooper.idleMainLooper();
            reader.join(20);
        }
        // A number field of a different app: the code must reach the digit keyboard's bar
        // regardless of which app the SMS came from.
        EditorInfo code = Bar.editor(InputType.TYPE_CLASS_NUMBER, "com.example.bank");
        assertEquals(Collections.singletonList("482913"), Bar.load(Bar.DIGIT, Bar.info(code, "")));
        // Picking the first shown candidate uses the code up; the next load of the same field no
        // longer includes it.
        new CandidateWordPresenter(null).addCandidate(Bar.shown.get(0));
        assertFalse(Bar.load(Bar.DIGIT, Bar.info(code, "")).contains("482913"));
    }

    @Test
    public void phonePhrasesOfferNumbersOfContactsClipboardAndProfile() throws Exception {
        // Registers ContactsStandInProvider under the contacts authority so the contact lookups
        // below have a provider to query.
        Robolectric.buildContentProvider(ContactsStandInProvider.class).create(ContactsContract.AUTHORITY);
        addContact("张三", "13812345678");
        // no contacts without the permission
        assertFalse(Bar.load(Bar.PINYIN, Bar.info(chat, "张三的电话是")).contains("张三"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        List<String> words = Bar.load(Bar.PINYIN, Bar.info(chat, "张三的电话是"));
        // The contact's name is the first word on the bar, while the first shown candidate
        // resolves to the stored number, so the label and the resolved text differ.
        assertEquals("张三", words.get(0));
        assertEquals("13812345678", Bar.shown.get(0).resolveText().toString());

        // The profile holds the number with the +86 prefix, but the offered word is "13912345678"
        // without it.
        Bar.profile("CellphoneNumber", "+8613912345678");
        assertEquals("13912345678", Bar.load(Bar.PINYIN, Bar.info(chat, "我的手机号码是")).get(0));
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "13800138000"));
        Bar.load(Bar.PINYIN, Bar.info(chat, "")); // the clipboard source offers it once
        // after a phone hint the copied number is offered again
        assertEquals("13800138000", Bar.load(Bar.PINYIN, Bar.info(chat, "他的手机号是")).get(0));
    }

    @Test
    public void writtenAccountsAndRepeatedTextsComeBack() throws Exception {
        // the input method keeps what was written and writes it to ime.db when input ends
        write(chat, "我的邮箱是zhangsan2024@163.com");
        assertTrue(Bar.load(Bar.PINYIN, Bar.info(chat, "发到zhang")).contains("zhangsan2024@163.com"));
        EditorInfo notes = Bar.editor(InputType.TYPE_CLASS_TEXT, "com.example.notes");
        write(notes, "下午三点开会");
        write(notes, "下午三点开会");
        // Two writes of the same note do not yet put it on the bar for an empty field; the third
        // write below makes it the first word.
        assertFalse(Bar.load(Bar.PINYIN, Bar.info(notes, "")).contains("下午三点开会"));
        write(notes, "下午三点开会");
        assertEquals("下午三点开会", Bar.load(Bar.PINYIN, Bar.info(notes, "")).get(0));
        // what is typed into a field that started empty is kept, not the field's old text
        InputTextCache.putInputText(chat, "", "我的邮箱是lisi2025@163.com", false);
        // Same flush and 300 ms wait as in write, so the typed text is stored before the next
        // load.
        InputTextCache.flushPendingInputTexts(true);
        Thread.sleep(300);
        assertTrue(Bar.load(Bar.PINYIN, Bar.info(chat, "发到lisi")).contains("lisi2025@163.com"));
        // a web page's text field is no password field: it is offered the written accounts too
        EditorInfo web = Bar.editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT, "com.tencent.mm");
        // Same package as chat, only the web edit variation differs, so the field kind alone
        // decides whether written accounts are offered.
        assertTrue(Bar.load(Bar.PINYIN, Bar.info(web, "发到zhang")).contains("zhangsan2024@163.com"));
    }

    /**
     * Stores the text as both the field's old and new text, flushes the pending texts and waits
     * 300 ms so storage has caught up before the caller loads the bar; each call counts as one
     * more write of the text.
     */
    private static void write(EditorInfo editor, String text) throws InterruptedException {
        InputTextCache.putInputText(editor, text, text, false);
        InputTextCache.flushPendingInputTexts(true);
        Thread.sleep(300);
    }

    /**
     * The raw contact is inserted first because the phone data row needs the id parsed from its
     * returned URI to link to it.
     */
    private static void addContact(String name, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, contact));
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
    }
}
