/*
 * Inserts SMS rows into the inbox through a TableStandInProvider created for the "sms" authority,
 * then watches the candidate bar of an ImeHost on a number field for the code. The test goes
 * through the gates in order: first without READ_SMS, then with filling turned off, then with both
 * allowed. It finally picks the offered code and checks that it is typed and cleared from
 * SmartCandidateCache. Each stage uses a different code, so an earlier SMS cannot satisfy a later
 * check.
 */
package com.huawei.inputmethod.intelligent.model.out.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.Telephony;
import android.text.InputType;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.SmartHost;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.provider.standin.TableStandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An SMS with a code reaches the observer, LatinIME.sendDialogue and the NLU service; the bar offers the code. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceivedObserverTest {
    /**
     * The same application whose permissions are changed and whose resolver receives the inserts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before the provider is built, so the NLU side is ready before any SMS exists.
        SmartHost.agreeAndInstallNlu();
        // Without this provider the inbox insert in barAfterSms would have nowhere to go.
        Robolectric.buildContentProvider(TableStandInProvider.class).create("sms");
    }

    /** The SMS arrives; the bar is watched for a while for the code. */
    private List<String> barAfterSms(ImeHost host, String body) {
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.BODY, body);
        sms.put(Telephony.Sms.ADDRESS, "10690000");
        sms.put(Telephony.Sms.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        // The target is the body with every non-digit removed, for example "验证码 551234，请勿泄露" gives
        // "551234". The loop idles up to 30 rounds and stops early once the target appears. Any
        // other digit in the body stays in the target, so the bank message gives "4829135" and its
        // loop runs all 30 rounds.
        for (int i = 0; i < 30 && !host.candidates().contains(body.replaceAll("\\D", "")); i++) {
            host.idle();
        }
        // The bar is returned whether or not the code showed up; negative checks therefore wait
        // the full 30 rounds.
        return host.candidates();
    }

    /** Without the SMS permission, or with code filling turned off, no code is offered; once allowed, it is. */
    @Test
    public void smsCodeIsOfferedOnTheBarOnceAllowed() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_NUMBER);
        // No READ_SMS permission has been granted yet, so the code must not be offered.
        assertTrue(!barAfterSms(host, "验证码 551234，请勿泄露").contains("551234"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Settings.getInstance().setVerificationCodeAutomaticFilling(false);
        assertTrue(!barAfterSms(host, "验证码 661234，请勿泄露").contains("661234"));
        Settings.getInstance().setVerificationCodeAutomaticFilling(true);
        // The code must be the first candidate, not just somewhere on the bar.
        assertEquals("482913", barAfterSms(host, "【星光银行】您的验证码是482913，5分钟内有效").get(0));

        // the user picks it: the code is typed and not offered again
        host.ime.handleCandidateClick(0, host.ime.getCandidateViewContainer().getCurrentShowCandidateView()
                .getSuggestions().get(0), true);
        // Lets the pick be committed before the editor text is read.
        host.idle();
        assertEquals("482913", host.text());
        // The cache entry under "verificationCode" is removed, which is what keeps the code from
        // being offered again.
        assertNull(SmartCandidateCache.getTimedCandidates("verificationCode"));
    }
}
