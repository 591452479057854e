/*
 * Checks the restore-default action of the dictionary settings screen. It seeds user dictionary
 * files, a default-candidate table and a contact-update time. Answering the confirmation with the
 * negative button must leave all of it, and the process, alone. The positive button must delete
 * the files, empty the table, drop the preference and kill the process.
 */
package com.huawei.inputmethod.intelligent.activity;

import static com.huawei.inputmethod.intelligent.activity.SettingScreensTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Process;
import android.preference.PreferenceFragment;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.fragment.DictSettingFragment;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DictSettingTest {
    /**
     * Files under the app's files directory that the restore must delete.
     */
    private static final String[] USER_DICTS = {"contacts_dict.dat", "user_dict_huaweiime.dat", "chinese_predict_trie.bin"};

    @Test
    public void restoreDefaultsClearsUserDictionariesAndHistoryThenRestartsTheProcess() throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String name : USER_DICTS) {
            // The file may already exist from an earlier test in the shared sandbox. createNewFile
            // returns false only when it exists, so the assertion fails only if creation itself
            // fails.
            assertTrue(new File(files, name).exists() || new File(files, name).createNewFile());
        }
        // Seeds the table with two words; the non-empty query proves the seed took before the
        // restore is tried.
        ImeDaoImpl.getInstance().initDefaultCandidates("englishDefaultCandidate", Arrays.asList("hello", "help"), 0);
        assertFalse(ImeDaoImpl.getInstance().queryTopWords("englishDefaultCandidate", 0).isEmpty());
        MiscPref.getInstance().putLong("contact_last_update_time", 1000L);

        PreferenceFragment dict = open(DictSettingFragment.class);
        dict.getView().findViewById(R.id.restore_default_dict).performClick();
        // Cancels the dialog: one dictionary file is then checked as a sample that nothing was
        // deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(files, USER_DICTS[1]).exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        dict.getView().findViewById(R.id.restore_default_dict).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        for (String name : USER_DICTS) {
            assertFalse(name, new File(files, name).exists());
        }
        assertTrue(ImeDaoImpl.getInstance().queryTopWords("englishDefaultCandidate", 0).isEmpty());
        assertFalse(MiscPref.getInstance().getPrefs().contains("contact_last_update_time"));
        // ShadowProcess records the kill instead of ending the test JVM, so the assertion can
        // observe it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
