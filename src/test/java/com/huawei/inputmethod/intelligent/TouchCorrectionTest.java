/*
 * Checks that on a 1080-pixel-wide screen, with TouchModel enabled, typing n i h a o composes
 * nihao and offers 你好. The @After resets the keyboard layout preference, which would otherwise
 * carry into later tests in the shared sandbox.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.touch.TouchModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Touch correction (a 1080 px wide screen by qualifiers only, which keeps the shared sandbox): on a 1080-wide screen the full keyboard reads touches through TouchModel (para_1080p.txt). */
@RunWith(RobolectricTestRunner.class)
public class TouchCorrectionTest {
    @After
    public void englishLayout() {
        KeyboardStatePref.getInstance().setKeyboardLayout(553718016);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void touchModelPicksTheKeys() {
        // The layout is stored before ImeHost.start, so the keyboard comes up with it.
        KeyboardStatePref.getInstance().setKeyboardLayout(285282560);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        assertEquals(1080, ChocolateApp.getInstance().getScreenWidth());
        assertTrue(TouchModel.isEnabled());
        for (String key : "n i h a o".split(" ")) {
            host.touch(key.charAt(0));
        }
        assertEquals("nihao", host.composing());
        assertTrue(host.candidates().toString(), host.candidates().contains("你好"));
    }
}
