/*
 * Drives the whole IME through ImeHost under Robolectric to check the symbol and emoji panels end
 * to end. A key code or a switch-bubble item opens a panel, tab picks a category in the rv_tab
 * list, and tap sends a synthetic touch to the grid page the view pager is showing. The assertions
 * then read the committed editor text and the keyboard switcher's mode. Sizes and positions are
 * only real after host.layout, so assertRowsFit and touchBelow call it first, and tap draws the
 * grid before touching it. Each test starts its own host, so no panel state carries over.
 */
package com.huawei.inputmethod.intelligent.ui.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The symbol panel (symbols key -302), the emoji/emoticon panel (switch bubble's Emoji item) and emoji candidates. */
@RunWith(RobolectricTestRunner.class)
public class SymbolPanelTest {
    /**
     * Expected symbols and emoji are read from the same string arrays the panels show, so the
     * tests do not hard-code characters.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void symbolKeyOpensTabbedPanelAndATapCommitsAndGoesBack() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // The letters keyboard's mode is kept so the test can check that committing one symbol
        // returns to exactly that mode.
        int master = host.ime.getKeyboardSwitcher().getCurrentMode();
        // The height of the q key is the yardstick assertRowsFit compares grid rows against.
        int keyHeight = host.findKey('q').getHeight();
        assertTrue(host.touch(-302));
        // After -302 the switcher must report mode 7340032, the number for the symbol panel,
        // compared as it stands.
        assertEquals(7340032, host.ime.getKeyboardSwitcher().getCurrentMode());
        View panel = host.inputView.findViewById(R.id.symbol_panel);
        assertTrue(panel.isShown());
        assertRowsFit(host, panel.findViewById(R.id.symbol_pager_layout), keyHeight);
        // The tab list must hold 15 categories.
        assertEquals(15, ((RecyclerView) panel.findViewById(R.id.rv_tab)).getAdapter().getItemCount());
        // Tab 5 is expected to be the math symbols, laid out six to a row, so cell (0, 0) is the
        // first entry of symbols_for_tab_math.
        tab(host, panel, 5);
        tap(host, panel, 0, 0, 6);
        assertEquals(res.getStringArray(R.array.symbols_for_tab_math)[0], host.text());
        // Without the lock, a single commit closes the panel and restores the mode saved before
        // opening it.
        assertEquals(master, host.ime.getKeyboardSwitcher().getCurrentMode());
        assertFalse(panel.isShown());
    }

    @Test
    public void lockKeyKeepsThePanelOpenUntilUnlocked() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        host.touch(-302);
        View panel = host.inputView.findViewById(R.id.symbol_panel);
        // Key -114 locks the panel, so the two taps below both commit and the panel stays open.
        assertTrue(host.touch(-114));
        tab(host, panel, 0);
        tap(host, panel, 0, 0, 6);
        tap(host, panel, 1, 0, 6);
        String[] common = res.getStringArray(R.array.symbols_for_tab_common);
        assertEquals(common[0] + common[1], host.text());
        assertTrue(host.ime.getKeyboardSwitcher().isSymbolPanel() && panel.isShown());
        // The second -114 unlocks, so the next tap commits common[2] and then closes the panel
        // like an unlocked tap.
        host.touch(-114);
        tap(host, panel, 2, 0, 6);
        assertFalse(host.ime.getKeyboardSwitcher().isSymbolPanel() || panel.isShown());
    }

    /** The symbol keyboard's back key is drawn below the panel, inside the input view; touched there it goes back to the letters. */
    @Test
    public void backKeyShowsBelowThePanelAndGoesBack() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        int master = host.ime.getKeyboardSwitcher().getCurrentMode();
        host.touch(-302);
        View panel = host.inputView.findViewById(R.id.symbol_panel);
        // The back key -301 belongs to the symbol keyboard, which sits under the open panel;
        // touchBelow checks that it is placed there before touching it.
        touchBelow(host, panel, -301);
        assertEquals(master, host.ime.getKeyboardSwitcher().getCurrentMode());
        assertFalse(panel.isShown());
    }

    @Test
    public void emojiTapsGoToTheEditorAndThenToTheRecentTab() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        int keyHeight = host.findKey('q').getHeight();
        // The emoji panel has no key of its own and is reached through the switch bubble item
        // labelled with the emotion_keyboard string.
        assertTrue(host.pickFromSwitchBubble(res.getString(R.string.emotion_keyboard)));
        View panel = host.inputView.findViewById(R.id.emoticon_tab_host_root);
        assertTrue(panel.isShown());
        assertRowsFit(host, panel.findViewById(R.id.emotion_pager_layout), keyHeight);
        // Tab 1 holds the smiley and people emoji, eight to a row.
        tab(host, panel, 1);
        tap(host, panel, 0, 0, 8);
        tap(host, panel, 1, 0, 8);
        String[] people = res.getStringArray(R.array.emoji_category_smiley_people);
        assertEquals(people[0] + people[1], host.text());
        // the recent tab (ime.db recentEmojis) lists the latest first
        tab(host, panel, 0);
        // Two people emoji were typed in the order people[0], people[1], and the recent tab lists
        // the latest first. Its cell 0 is therefore people[1] and its cell 1 is people[0], which
        // appends the reversed pair.
        tap(host, panel, 0, 0, 8);
        tap(host, panel, 1, 0, 8);
        assertEquals(people[0] + people[1] + people[1] + people[0], host.text());
        // Tab 9 holds emoticons, four to a row. Only the end of the text is checked because
        // earlier emoji remain. Unlike the symbol panel, the emoji panel stays open after a
        // commit.
        tab(host, panel, 9);
        tap(host, panel, 0, 0, 4);
        assertTrue(host.text().endsWith(res.getStringArray(R.array.emoticon_happy_array)[0]));
        assertTrue(panel.isShown());
        touchBelow(host, panel, -301);
        assertFalse(panel.isShown());
    }

    @Test
    public void aWordWithAnEmojiGetsItOnTheCandidateBar() {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // Each name is turned into a key code by ImeHost.codeOf, so -120 and space go through the
        // same call as the letters. The spelled word followed by space is expected to commit 中国.
        for (String key : "-120 z h o n g g u o space".split(" ")) {
            host.touch(ImeHost.codeOf(key));
        }
        assertEquals("中国", host.text());
        // The emoji is given as UTF-16 surrogate pairs. On failure the message prints the whole
        // candidate list.
        assertTrue(host.candidates().toString(), host.candidates().contains("\uD83C\uDDE8\uD83C\uDDF3"));
    }

    /** The page's four grid rows are each at least half a key tall, so they do not run into each other. */
    private static void assertRowsFit(ImeHost host, View pager, int keyHeight) {
        // Heights are 0 until layout has run. The check uses integer division: a 160 px pager
        // gives 40 px per row, which passes for any key up to 81 px tall.
        host.layout();
        assertTrue(pager.getHeight() + " px for 4 rows", pager.getHeight() / 4 >= keyHeight / 2);
    }

    /** Touches the input view in the middle of the key {@code code}, which must be drawn below {@code panel} and inside the input view. */
    private static void touchBelow(ImeHost host, View panel, int code) {
        host.layout();
        Keyboard.Key key = host.findKey(code);
        int[] input = new int[2];
        int[] at = new int[2];
        host.inputView.getLocationInWindow(input);
        panel.getLocationInWindow(at);
        // Both positions are made relative to the input view by subtracting its window position,
        // so panelBottom is the panel's top offset plus its height.
        int panelBottom = at[1] - input[1] + panel.getHeight();
        host.keyboardView().getLocationInWindow(at);
        // Key.getY is measured from the keyboard view, so the keyboard view's offset within the
        // input view is added to it.
        int top = at[1] - input[1] + key.getY();
        assertTrue("key at " + top + ", panel to " + panelBottom, top >= panelBottom);
        // The key must also end inside the input view, or a real finger could not reach it.
        assertTrue(top + key.getHeight() <= host.inputView.getHeight());
        assertTrue(host.touch(code));
    }

    private static void tab(ImeHost host, View panel, int index) {
        RecyclerView tabs = panel.findViewById(R.id.rv_tab);
        // findViewHolderForAdapterPosition only finds holders that are laid out, so the list is
        // scrolled and idled first to bring an off-screen tab in.
        tabs.scrollToPosition(index);
        host.idle();
        tabs.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The second idle lets the tab click's posted page switch run before the grid is touched.
        host.idle();
    }

    /** Touches cell (column, row) of the grid on screen in the panel's pager, whose rows hold {@code columns} cells. */
    private static void tap(ImeHost host, View panel, int column, int row, int columns) {
        ViewPager pager = panel.findViewById(R.id.view_pager);
        View grid = null;
        // Several pages may be attached at once; the one on screen is the child whose left edge
        // equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                grid = pager.getChildAt(i);
            }
        }
        // the grid learns where its symbols are when drawn, as on screen
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        // Touches land in the middle of a cell, on a grid of four rows. For example, column 1 of a
        // 600 px grid with six columns gives x = 1.5 × 600 / 6 = 150.
        float x = (column + 0.5f) * grid.getWidth() / columns;
        float y = (row + 0.5f) * grid.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 40 ms apart, make a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the commit and any panel switch posted by the tap run before the caller
        // checks the text.
        host.idle();
    }
}
