/*
 * Keyboard view that adds keyboard-specific rules to CustomKeyboardView's long press and touch
 * handling. A disabled flag, kept in step with the parent through setKeyboardDisable, and an open
 * popup both make long presses and touches be consumed without effect. Long presses on codes -1
 * and -2, on digit keys of an inactive LatinKeyboard, and on the sharp-s key get their own
 * routing; other keys go to the parent. When the keyboard is a LatinKeyboard, a touch-down resets
 * its touch state and a touch-up calls performClick.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.LatinKeyboard;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * 键盘最大的布局，以及基础键盘事件处理和自定义键盘View
 */
public class LatinKeyboardView extends CustomKeyboardView {
    /**
     * Mirrors the value given to setKeyboardDisable; while true, onLongPress and onTouchEvent
     * return true without acting.
     */
    private boolean keyboardDisabled = false;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onLongPress(Keyboard.Key key) {
        if (keyboardDisabled) {
            return true;
        }

        if (isPopupShowing()) {
            return true;
        }

        Keyboard keyboard;
        LatinKeyboard latinKeyboard = null;

        // Only the key's first code is examined. Code -2 goes to the parent unchanged. Code -1
        // instead sends code -101 to the action listener and then clears every pressed key, so
        // none stays highlighted.
        if (key.getCodes()[0] == -2) {
            return super.onLongPress(key);
        } else if (key.getCodes()[0] == -1) {
            getOnKeyboardActionListener().onKey(-101, null);
            resetKeyState();
            return true;
        }

        keyboard = getKeyboard();
        if (keyboard == null) {
            return super.onLongPress(key);
        }

        if (keyboard instanceof LatinKeyboard) {
            latinKeyboard = (LatinKeyboard) keyboard;
        }
        if (latinKeyboard == null) {
            return super.onLongPress(key);
        }

        int keyCode = key.getCodes()[0];
        // On a LatinKeyboard that is not active, a long press on a digit key commits that digit as
        // text. Example: code 55 sends "7" through onText.
        if (keyCode >= '0' && keyCode <= '9' && !latinKeyboard.isActive()) {
            getOnKeyboardActionListener().onText(String.valueOf((char) key.getCodes()[0]));
            return true;
        }

        // Compared by reference. While caps lock is on, the parent gets the sharp-s alternate key
        // in place of the pressed one.
        if (latinKeyboard.getSharpSKey() == key) {
            if (isCapsLocked()) {
                return super.onLongPress(latinKeyboard.getSharpSKeyAlt());
            } else {
                return super.onLongPress(key);
            }
        } else {
            return super.onLongPress(key);
        }
    }

    @Override
    public Keyboard getKeyboard() {
        return super.getKeyboard();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me == null) {
            Logger.info("LatinKeyboardView", "onTouchEvent me is null.");
            return true;
        }

        if (keyboardDisabled || isPopupShowing()) {
            Logger.info("LatinKeyboardView",
                "onTouchEvent(), keyboard disable or PopupWindow is showing");
            return true;
        }

        Keyboard keyboard = getKeyboard();

        if (keyboard instanceof LatinKeyboard) {
            LatinKeyboard latinKeyboard = (LatinKeyboard) keyboard;

            // getAction keeps the pointer-index bits, so secondary-finger events match none of
            // these cases and fall to default.
            int action = me.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture starts from a fresh LatinKeyboard touch state.
                    latinKeyboard.resetTouchState();
                    break;
                case MotionEvent.ACTION_UP:
                    // performClick runs on every touch-up over a LatinKeyboard, before the parent
                    // handles the event.
                    performClick();
                    break;
                default:
                    break;
            }
        }
        // Other keyboard types and all other actions still reach the parent.
        return super.onTouchEvent(me);
    }

    /**
     * Shows every key as released.
     */
    public void resetKeyState() {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            key.setPressed(false);
        }
        // Redraws so that the cleared pressed states show.
        invalidateKeyboard();
    }

    /**
     * Shows the handwriting setting on the keyboard: the full-screen key offers the other state.
     *
     * @param fullScreen whether handwriting is full screen
     */
    public void applyHandwriteSetting(boolean fullScreen) {
        // Other keyboard types are left as they are and are not redrawn.
        if (getKeyboard() instanceof LatinKeyboard) {
            ((LatinKeyboard) getKeyboard()).updateDismissKey(fullScreen);
            invalidateKeyboard();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setKeyboardDisable(boolean b) {
        // Stored here before the parent is told, so this class's own checks follow the same value.
        keyboardDisabled = b;
        super.setKeyboardDisable(b);
    }
}
