/*
 * Covers settings that change Chinese composition. Each test opens the Chinese settings screen and
 * taps its rows as a user would, then types through ChineseInputTest's helpers: Traditional
 * output, association after a pick, fuzzy pinyin, contact names once the contacts dictionary is
 * allowed, and learning from picks. Tapping a row flips its preference, and the preference
 * outlives the test, so every toggle is tapped again in a finally block. @After also leaves
 * Chinese for the tests that follow.
 */
package com.huawei.inputmethod.intelligent;

import static com.huawei.inputmethod.intelligent.ChineseInputTest.chinese;
import static com.huawei.inputmethod.intelligent.ChineseInputTest.pick;
import static com.huawei.inputmethod.intelligent.ChineseInputTest.typing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.android.contacts.standin.ContactsStandInProvider;
import com.huawei.inputmethod.intelligent.activity.SubSettingActivity;
import com.huawei.inputmethod.intelligent.activity.fragment.InputCnSettingFragment;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Chinese input as the Chinese settings screen sets it (Traditional, fuzzy pinyin) and the learned choices. */
@RunWith(RobolectricTestRunner.class)
public class ChineseSettingsTest {
    @After
    public void backToEnglish() {
        ChineseInputTest.leaveChinese();
    }

    /** Opens the Chinese input settings and taps the rows of the given keys, as a user does. */
    private static void tapChineseSettings(String... keys) {
        // SubSettingActivity is given the fragment's class name under FRAGMENT_NAME. The fragment
        // is then found at android.R.id.content and used as a PreferenceFragment.
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", InputCnSettingFragment.class.getName());
        PreferenceFragment screen = (PreferenceFragment) Robolectric.buildActivity(SubSettingActivity.class, intent)
                .setup().get().getFragmentManager().findFragmentById(android.R.id.content);
        // Running the main looper lets the list fill before any row is looked up.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        for (String key : keys) {
            int row = 0;
            // Rows are matched by identity with the Preference object, not by title, so headers in
            // the adapter only shift the row index.
            while (list.getAdapter().getItem(row) != screen.findPreference(key)) {
                row++;
            }
            // Each tap comes one second after the last on the shadow clock. The looper then runs
            // so the change is applied before the next row or the typing.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            list.performItemClick(null, row, 0);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void traditionalChineseWhenSwitchedOn() {
        // The tap turns traditional_chinsese on and the same tap in finally turns it back, so the
        // test holds only if the flag started off.
        tapChineseSettings("traditional_chinsese");
        try {
            ImeHost host = typing(chinese(285282560), "s h i j i e");
            // With the flag on, the switcher reports 822153472 instead of the 285282560 the test
            // asked for.
            assertEquals(822153472, host.ime.getKeyboardSwitcher().getCurrentMode());
            pick(host, "時");
            assertEquals("時jie", host.composing());
            pick(host, "界");
            assertEquals("時界", host.text());
        } finally {
            tapChineseSettings("traditional_chinsese");
        }
    }

    /** With Traditional on, the bar after a pick offers the words that follow its last character. */
    @Test
    public void traditionalAssociationAfterAPick() {
        tapChineseSettings("traditional_chinsese");
        try {
            ImeHost host = typing(chinese(285282560), "z h o n g g u o");
            pick(host, "中國");
            assertEquals("中國", host.text());
            // The list must equal 家 then 外 exactly, so both the order and the count of the
            // association words matter.
            assertEquals(Arrays.asList("家", "外"), host.candidates());
        } finally {
            tapChineseSettings("traditional_chinsese");
        }
    }

    /** Once the contacts dictionary is allowed, the authorize broadcast loads the contacts and their names are offered. */
    @Test
    public void contactNameOnceTheContactsDictionaryIsAllowed() throws Exception {
        TestDevice.freshProcess();
        // The provider is registered under ContactsContract.AUTHORITY after freshProcess(), so the
        // resolver inserts below reach it.
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        for (String name : new String[] {"欧阳娜娜", "司马光明"}) {
            ContentValues values = new ContentValues();
            values.put("display_name", name);
            // Only display_name is set for each raw contact.
            TestDevice.app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        }
        ImeHost host = chinese(285282560);
        // Three things come before loading: the allow setting, the READ_CONTACTS grant, and the
        // local authorize broadcast. Running the main looper delivers the broadcast, and
        // drainTasks waits for the work it starts.
        Settings.getInstance().setAllowVisitContactsDict(true);
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        LocalBroadcastManager.getInstance(TestDevice.app())
                .sendBroadcast(new Intent("com.huawei.inputmethod.intelligent.AUTHORIZE_ACTION"));
        ShadowLooper.idleMainLooper();
        TestDevice.drainTasks();
        assertTrue(typing(host, "o u y a n g n a n a").candidates().toString(), host.candidates().contains("欧阳娜娜"));
        assertTrue(typing(host, "space s i m a g u a n g m i n g").candidates().toString(), host.candidates().contains("司马光明"));
    }

    @Test
    public void fuzzyPinyinFromTheSettingsScreen() {
        ImeHost host = typing(chinese(285282560), "s i");
        // Before fuzzy pinyin is switched on, si must not offer 是. The two deletes then empty the
        // composition so the next typing starts fresh.
        assertFalse(host.candidates().toString(), host.candidates().contains("是"));
        typing(host, "delete delete");
        tapChineseSettings("fuzzy_pinyin_switch");
        try {
            // the switch shows zh, ch and sh ticked: si also reads as shi
            assertTrue(typing(host, "s i").candidates().toString(), host.candidates().contains("是"));
            typing(host, "delete delete");
            // Tapping sh_fuzzy_input unticks only the sh pair, so si stops matching shi while the
            // main switch stays on. The finally block flips only the main switch back.
            tapChineseSettings("sh_fuzzy_input");
            assertFalse(typing(host, "s i").candidates().toString(), host.candidates().contains("是"));
        } finally {
            tapChineseSettings("fuzzy_pinyin_switch");
        }
    }

    @Test
    public void choicesAreLearned() throws Exception {
        // 字 is first for zi before any learning. Picking 子 must write it into the user dictionary
        // file in the files dir, read here as UTF-8 text, and bring it to first place.
        ImeHost host = typing(chinese(285282560), "z i");
        assertEquals("字", host.candidates().get(0));
        pick(host, "子");
        File userDict = new File(host.ime.getFilesDir(), "user_dict_huaweiime.dat");
        assertTrue(new String(Files.readAllBytes(userDict.toPath()), StandardCharsets.UTF_8).contains("子"));
        typing(host, "z i");
        assertEquals("子", host.candidates().get(0));
    }
}
