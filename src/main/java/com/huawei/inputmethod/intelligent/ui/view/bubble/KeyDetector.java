package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.os.Trace;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.Keyboard.Key;
import com.huawei.inputmethod.intelligent.ui.view.CustomKeyboardView;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.List;

/**
 * Resolves a touch point to a key. It keeps the last key while the point stays inside that key's
 * bounds widened by the given slops, and only otherwise asks the keyboard view.
 */
public class KeyDetector {
    private Keyboard keyboard;

    private Key[] keys;

    private CustomKeyboardView keyboardView = null;

    private final int squaredSlop;

    private final int squaredMovingSlop;


    /**
     * Horizontal edges are widened by upSlop and vertical edges by limitSlop, and the edges
     * themselves count as inside. For example, a key at x=100 with width 50 and upSlop 10 accepts
     * x from 90 to 160. A null key always counts as outside.
     */
    private boolean isWithinKey(final int x, final int y, final Key curKey, int upSlop, int limitSlop) {
        if (curKey == null) {
            return false;
        }

        if (x < curKey.getX() - upSlop || x > curKey.getX() + upSlop + curKey.getWidth() ||
                y < curKey.getY() - limitSlop || y > curKey.getY() + limitSlop + curKey.getHeight()) {
            Logger.logDebug("KeyDetector", "maybe moved to other key");
            return false;
        }

        return true;
    }

    /**
     * Set keys list for KeyDetector
     *
     * @param keyboard The n9 keyboard
     */
    public void setKeyboard(Keyboard keyboard) {
        // Rejects null before any state is replaced, so a failed call leaves the previous keyboard
        // and key array in place.
        if (keyboard == null) {
            throw new NullPointerException();
        }
        this.keyboard = keyboard;
        List<Key> keyList = this.keyboard.getKeys();
        // Takes a snapshot of the key list. Keys added to the keyboard later are not seen until
        // setKeyboard is called again.
        keys = keyList.toArray(new Key[keyList.size()]);
    }

    /**
     * Get squaredSlop or squaredMovingSlop
     *
     * @param downAction is touch down action or up action
     * @return the value of squaredSlop or squareMovingSlop
     */
    public int getSquaredSlop(boolean downAction) {
        return downAction ? squaredMovingSlop : squaredSlop;
    }

    /**
     * Get the keyboard
     *
     * @return return Keyboard
     */
    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * To get the key
     *
     * @param x           x coordinate
     * @param y           y coordinate
     * @param curKey      key contains the touch point.
     * @param upSlop      slop in x
     * @param limitSlop   slop in y
     * @return detect the key in the specified coordinate
     */
    public Key detectHitKey(int x, int y, Key curKey, int upSlop, int limitSlop) {
        int index = -1;
        if (keyboard == null) {
            return null;
        }

        if (keyboardView == null) {
            return null;
        }

        Trace.beginSection("detectHitKey");
        // Staying on the current key inside the slop avoids a view lookup and keeps a finger near
        // a border from flickering between neighbours.
        if (isWithinKey(x, y, curKey, upSlop, limitSlop)) {
            Trace.endSection();
            // can reuse last key
            return curKey;
        }
        // The returned index is used directly into keys, so the view must number keys in the same
        // order as the keyboard's key list.
        index = keyboardView.getKeyIndexForTouch(x, y, null);

        Trace.endSection();
        if (index == -1) {
            return null;
        }
        if (keys == null) {
            return null;
        }
        return keys[index];
    }

    /**
     * Constructor with 3 parameters
     *  @param keyboardView The n9 keyboard view
     * @param slop The slop
     * @param movingSlop The movingSlop
     */
    public KeyDetector(CustomKeyboardView keyboardView, float slop, float movingSlop) {
        // Slops are stored squared so callers can compare them with squared distances without a
        // square root. The cast truncates: slop 2.5 gives 6.
        this.squaredSlop = (int) (slop * slop);
        this.squaredMovingSlop = (int) (movingSlop * movingSlop);
        this.keyboardView = keyboardView;
    }
}
