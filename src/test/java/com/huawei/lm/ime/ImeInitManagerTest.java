/*
 * Checks that ImeInitManager.init copies the pinyin dictionary into the app's files and that the
 * native engine then finds choices for a spelled input.
 */
package com.huawei.lm.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.lm.intelligent.ImeCHSEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The engine is set up from the packaged dictionaries and searched through the native library. */
@RunWith(RobolectricTestRunner.class)
public class ImeInitManagerTest {
    @Test
    public void initCopiesDictionariesAndSearchFindsWords() {
        Application app = RuntimeEnvironment.getApplication();
        ImeInitManager.getmImeInitManager().init(app, true);
        assertTrue(app.getFileStreamPath("dict_pinyin_android.dat").length() > 0);

        // The input goes in as NUL-terminated US-ASCII bytes, and the returned count must be
        // positive before any choice is read.
        int found = ImeCHSEngine.nativeImSearch("nihao\0".getBytes(StandardCharsets.US_ASCII), 1);
        assertTrue(found > 0);
        // A choice string holds fields separated by '@', and only the first field is compared with
        // 你好.
        assertEquals("你好", ImeCHSEngine.nativeImGetChoiceMore(0, found - 1).split("@")[0]);
    }
}
