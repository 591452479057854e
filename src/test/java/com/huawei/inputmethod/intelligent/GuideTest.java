/*
 * Walks the first-use guides on a Chinese locale. On the first start, a style picker shows in
 * place of the keyboard; choosing the classic style and then nine keys reveals the keyboard. Each
 * key guide's next button is then touched once, after which a second start and later key touches
 * must show no guide. @Before drops the singletons that hold the guide flags, and @After restores
 * the US locale and the saved layouts, because both outlast a test within the run.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.LocaleList;
import android.text.InputType;
import android.view.View;
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.ui.view.guide.GuideController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Locale;

/** The first-use guides (Chinese locale): the keyboard preference guide, then the key guides, each shown once. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /** The guide flags live in singletons that outlive a test: forget them, as a new process would. */
    @Before
    public void freshGuideState() throws Exception {
        for (Class<?> cls : new Class<?>[] {GuidePref.class, GuideController.class}) {
            // GuidePref keeps its singleton in sInstance and GuideController in instance.
            // Reflection sets these private static fields to null, dropping the cached objects.
            Field field = cls.getDeclaredField(cls == GuidePref.class ? "sInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void englishAgain() {
        LocaleList.setDefault(new LocaleList(Locale.US));
        // The default locale, the resource qualifiers and the locale broadcast are all reset,
        // mirroring the test's setup, so code that reads any of them sees English again.
        RuntimeEnvironment.setQualifiers("+en-rUS");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        // 553718016 and 285282560 are written back as the saved layout and the last used
        // non-English keyboard, the values the other test classes expect.
        KeyboardStatePref.getInstance().setKeyboardLayout(553718016);
        KeyboardStatePref.getInstance().setLastUsedNonEnglishMasterKeyboard(285282560);
    }

    /** Waits for the guide (some come with a bar update from the worker threads), then touches its next button. */
    private static void clickNextOnGuide() throws InterruptedException {
        // TestDevice.await polls this condition under the label "the guide". Each poll runs the
        // main looper first, so posted work can bring the guide up.
        TestDevice.await("the guide", () -> {
            ShadowLooper.idleMainLooper();
            return GuideController.getInstance().isGuideShowing();
        });
        // The application's newest popup window is taken as the guide. Its next_step button must
        // exist, and one click must dismiss it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View next = popup.getContentView().findViewById(R.id.next_step);
        assertNotNull(next);
        next.performClick();
        assertFalse(GuideController.getInstance().isGuideShowing());
    }

    @Test
    public void guidesShowOnce() throws InterruptedException {
        LocaleList.setDefault(new LocaleList(Locale.SIMPLIFIED_CHINESE));
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();

        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        View input = host.inputView;
        // On this first start the keyboard root is GONE and the style picker is visible instead.
        assertEquals(View.GONE, input.findViewById(R.id.input_view_layout_root).getVisibility());
        assertEquals(View.VISIBLE, input.findViewById(R.id.keyboard_style_select_layout).getVisibility());
        input.findViewById(R.id.select_classic_style_card).performClick();
        assertEquals(View.VISIBLE, input.findViewById(R.id.common_keyboard_select_layout).getVisibility());
        // nine_keys_card, tapped after the classic style card, leaves the switcher in mode
        // 301993984. The first key guide then shows, and its click sets the language-key flag.
        input.findViewById(R.id.nine_keys_card).performClick();
        host.idle();
        assertEquals(View.VISIBLE, input.findViewById(R.id.input_view_layout_root).getVisibility());
        assertEquals(301993984, host.ime.getKeyboardSwitcher().getCurrentMode());
        clickNextOnGuide();
        assertTrue(GuidePref.getInstance().isLanguageKeyGuided());

        // A second start must keep the chosen layout and show no guide, since the language-key
        // guide is already done.
        host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.input_view_layout_root).getVisibility());
        assertEquals(301993984, host.ime.getKeyboardSwitcher().getCurrentMode());
        assertFalse(GuideController.getInstance().isGuideShowing());
        // Code -120 is the language key. The switch to 553718016 brings the cursor-move guide; the
        // first shift touch (code -1) brings the shift guide, and the second brings none.
        host.touch(-120);
        assertEquals(553718016, host.ime.getKeyboardSwitcher().getCurrentMode());
        clickNextOnGuide();
        assertTrue(GuidePref.getInstance().isCursorMoveGuided());
        host.touch(-1);
        clickNextOnGuide();
        assertTrue(GuidePref.getInstance().isShiftKeyGuided());
        host.touch(-1);
        assertFalse(GuideController.getInstance().isGuideShowing());
        // a word and a space refresh the bar: the cursor-move guide, once done, stays away
        host.touch('a');
        host.touch(' ');
        assertFalse(GuideController.getInstance().isGuideShowing());
    }
}
