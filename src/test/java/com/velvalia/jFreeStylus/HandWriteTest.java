/*
 * Exercises handwriting through ImeHost: onKey(-111) enters the handwriting keyboard, and
 * synthetic strokes are fed to the HandWriteView. The pen settings are checked as the engine reads
 * them back through jFW_GetParam, the ink by counting pen-coloured pixels in a drawn bitmap, and
 * the popups through Robolectric's shadow application. Delayed stroke handling is fired by hand
 * with ShadowSystemClock.advanceBy and idleMainLooper. Ink is polled with real sleeps because it
 * may not show on the first draw. defaults runs around every test, so the stored layout,
 * full-screen flag and pen settings start and end the same.
 */
package com.velvalia.jFreeStylus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Handwriting (mode 335548416): ink on the pad, strokes to the unlicensed recogniser, full-screen popups. */
@RunWith(RobolectricTestRunner.class)
public class HandWriteTest {
    /**
     * This is the switcher mode the tests compare against to tell whether the handwriting keyboard
     * is still current; the number is used as it stands.
     */
    private static final int HANDWRITE = 335548416;

    @Before
    @After
    public void defaults() {
        KeyboardStatePref.getInstance().setKeyboardLayout(553718016);
        KeyboardStatePref.getInstance().setFullScreenHandwrite(false);
        Settings.getInstance().setHandwritingShape(1);
        Settings.getInstance().setHandwritingMode(1);
        Settings.getInstance().setHandWritePenColorState(0);
    }

    /** Half screen: pen settings reach engine and ink, a stroke shows as ink, the keys below the pad type, the refusal
     * leaves the keyboard typing. */
    @Test
    public void halfScreenPadInksStrokesAndSurvivesRecogniserRefusal() throws Exception {
        Settings.getInstance().setHandwritingShape(0);
        Settings.getInstance().setHandwritingMode(0);
        Settings.getInstance().setHandWritePenColorState(3);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // The key code goes straight to onKey, both as the primary code and as the only entry of
        // the codes array. Idling lets the keyboard switch and the pad's layout run.
        host.ime.onKey(-111, new int[] {-111});
        host.idle();
        HandWriteView pad = (HandWriteView) host.inputView.findViewById(R.id.hand_write_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // With shape 0, mode 0 and pen colour state 3, the engine parameters 3, 10 and 4 must read
        // back as these values.
        assertEquals(524063, jFreeStylusJNI.jFW_GetParam(3));
        assertEquals(2, jFreeStylusJNI.jFW_GetParam(10));
        assertEquals(1, jFreeStylusJNI.jFW_GetParam(4));
        // The half-screen pad lives in the input view, so the latest popup must not be a
        // full-screen one.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof FullScreenHandWritePopup);

        // ink counts only pixels exactly equal to this ARGB value, so blended edge pixels of a
        // stroke are not counted.
        int pen = Settings.getInstance().getHandWritePenColor(host.ime, 0);
        stroke(pad, 40, 40, 140, 90);
        // The ten touch events of one stroke must leave more than two points in the stroke store.
        assertTrue(StrokeMgr.getInstance().getStrokeCount() > 2);
        // At least 51 exact-colour pixels must appear within 100 polls of 20 ms, about two
        // seconds.
        assertTrue("no ink", waitForInk(pad, pen) > 50);

        // Moving the fake clock 450 ms and running due tasks hands the strokes to the recogniser.
        // The store must then be empty, and the refusal must add no candidates.
        ShadowSystemClock.advanceBy(Duration.ofMillis(450));
        ShadowLooper.idleMainLooper();
        assertEquals(0, StrokeMgr.getInstance().getStrokeCount());
        assertTrue(host.candidates().isEmpty());
        // After a real 100 ms wait and another idle, a redraw of the pad must show no pen-coloured
        // pixel at all.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ink(pad, pen));
        // the keys below the pad take their touches: ， commits, ⌫ deletes
        assertTrue(host.touch(0));
        assertEquals("，", host.text());
        assertTrue(host.touch(-5));
        assertEquals("", host.text());

        // Leaving with -120 must change the mode and hide the pad, and a letter key must then type
        // normally.
        host.touch(-120);
        assertFalse(HANDWRITE == host.ime.getKeyboardSwitcher().getCurrentMode());
        assertEquals(View.GONE, pad.getVisibility());
        host.touch('a');
        assertEquals("a", host.text());
    }

    /** The -133 key turns full screen on and off: the pad opens in a popup, a tap swaps it for the touch monitor, an outside touch brings it back. */
    @Test
    public void fullScreenKeyOpensAndClosesPopup() throws Exception {
        // Shape 2 is set before start so the engine sees it when the pad opens. Parameter 4 reads
        // 2 in full screen and 1 again after leaving it.
        Settings.getInstance().setHandwritingShape(2);
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        host.ime.onKey(-111, new int[] {-111});
        host.idle();
        // The -133 key's icon must become the very Drawable the common theme gives for exiting
        // full screen; assertSame compares identity.
        assertTrue(host.touch(-133));
        host.idle();
        assertTrue(KeyboardStatePref.getInstance().isFullScreenHandwrite());
        assertSame(host.ime.getThemeManager().getCommonTheme().getExitFullScreenIcon(), host.findKey(-133).getIcon());
        // The shadow application records every popup shown, and the latest one is the full-screen
        // pad just opened.
        PopupWindow full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(full instanceof FullScreenHandWritePopup && full.isShowing());
        // on the default screen there is room for the popup above the bar and the keyboard
        assertTrue(full.getHeight() + " px", full.getHeight() > 0);
        HandWriteView pad = (HandWriteView) full.getContentView();
        assertEquals(2, jFreeStylusJNI.jFW_GetParam(4));
        stroke(pad, 40, 40, 140, 90);
        // The full-screen check asks for more than 20 pixels of ink, a lower bar than the 50 used
        // for the half-screen pad.
        assertTrue("no brush ink", waitForInk(pad, Settings.getInstance().getHandWritePenColor(host.ime, 0)) > 20);
        ShadowSystemClock.advanceBy(Duration.ofMillis(450));
        ShadowLooper.idleMainLooper();

        // All points at (60, 60) make a stroke of zero length, which acts as a tap. The tap must
        // close the pad popup and show the touch monitor in its place.
        stroke(pad, 60, 60, 60, 60);
        assertFalse(full.isShowing());
        PopupWindow monitor = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(monitor instanceof MonitorScreenTouchPopup && monitor.isShowing());
        long now = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE at (5, 5) is sent to the monitor's root view, as a touch outside the
        // popup would be; it must dismiss the monitor and bring the pad popup back.
        monitor.getContentView().getRootView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5, 5, 0));
        assertFalse(monitor.isShowing());
        assertTrue(full.isShowing());

        host.touch(-133);
        host.idle();
        assertFalse(full.isShowing() || KeyboardStatePref.getInstance().isFullScreenHandwrite());
        // Leaving full screen puts the same HandWriteView object back into the input view rather
        // than a new one.
        assertSame(pad, host.inputView.findViewById(R.id.hand_write_view));
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(1, jFreeStylusJNI.jFW_GetParam(4));
    }

    /**
     * Sends a down at the start, eight moves at each eighth of the way 10 ms apart, and an up at
     * the end 100 ms after the down. From (40, 40) to (140, 90), the fourth move is at (90, 65).
     */
    private static void stroke(View pad, int x0, int y0, int x1, int y1) {
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8f, y0 + (y1 - y0) * i / 8f, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Returns the first non-zero pixel count, or 0 after 100 tries.
     */
    private static int waitForInk(View pad, int pen) throws InterruptedException {
        int n = 0;
        for (int i = 0; i < 100 && n == 0; i++) {
            Thread.sleep(20);
            n = ink(pad, pen);
        }
        return n;
    }

    /** Pixels of the pen colour when the pad is drawn. */
    private static int ink(View pad, int pen) {
        // The bitmap takes the pad's current size, so the pad must be laid out;
        // Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            n += pixel == pen ? 1 : 0;
        }
        return n;
    }
}
