/*
 * Checks sources fed by others: the clipboard, suggestion lists that the editor's app puts in
 * EditorInfo extras, and the fixed words of the password keyboard. Each request is a Bar.load on a
 * one-off ImeInfo. The clipboard test relies on the first allowed load using the copy up, so its
 * three loads must run in this order.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Words handed over by others: the clipboard, the editor's app (extras), and the password words. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardOpenPasswordCandidateTest {
    @Before
    public void agree() throws InterruptedException {
        Bar.agreeToSmartInput(); // with the NLU app installed, as the program binds it
    }

    @Test
    public void copiedTextIsOfferedOnceWhereSmartCandidatesAreAllowed() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", "13800138000"));
        EditorInfo phone = Bar.editor(InputType.TYPE_CLASS_PHONE, "com.example.shop");
        // a secure field (smart candidates not allowed) neither shows nor uses it up
        ImeInfo secure = Bar.info(phone, "");
        // Switched off after Bar.info, which always switches it on.
        secure.setSmartCandidateAllowed(false);
        // The secure load must not offer the copy, and the next assertion shows the copy is still
        // there afterwards.
        assertFalse(Bar.load(Bar.DIGIT, secure).contains("13800138000"));
        // The first allowed load offers the copied text and nothing else.
        assertEquals(Collections.singletonList("13800138000"), Bar.load(Bar.DIGIT, Bar.info(phone, "")));
        // The same request again no longer lists it, so the copy is offered only once.
        assertFalse(Bar.load(Bar.DIGIT, Bar.info(phone, "")).contains("13800138000"));
    }

    @Test
    public void suggestionsOfASupportedAppShowWhileItsFieldHasText() throws Exception {
        EditorInfo chat = Bar.editor(InputType.TYPE_CLASS_TEXT, "com.tencent.mm");
        chat.extras = new Bundle();
        // The app's suggestions are read as a string list under the key suggestions.
        chat.extras.putStringArrayList("suggestions", new ArrayList<>(Arrays.asList("晚上见", "明天聊")));
        // The text before the cursor is not empty, which the test name ties to showing these
        // words.
        assertEquals(Arrays.asList("晚上见", "明天聊"), Bar.load(Bar.PINYIN, Bar.info(chat, "好")));
        // another app's extras are not read
        chat.packageName = "com.example.other";
        assertFalse(Bar.load(Bar.PINYIN, Bar.info(chat, "好")).contains("晚上见"));
        // more than five are ignored
        chat.packageName = "com.tencent.mm";
        // Six entries exceed the limit of five. Checking for the first entry shows that the whole
        // list is dropped, not cut down.
        chat.extras.putStringArrayList("suggestions", new ArrayList<>(Arrays.asList("1a", "2a", "3a", "4a", "5a", "6a")));
        assertFalse(Bar.load(Bar.PINYIN, Bar.info(chat, "好")).contains("1a"));
    }

    @Test
    public void passwordKeyboardOffersThePasswordWords() throws Exception {
        EditorInfo password = Bar.editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "com.x");
        // A password field gets exactly these five words, in this order.
        assertEquals(Arrays.asList("@", "_", ".", "123", "abc"), Bar.load(Bar.PASSWORD, Bar.info(password, "")));
    }
}
