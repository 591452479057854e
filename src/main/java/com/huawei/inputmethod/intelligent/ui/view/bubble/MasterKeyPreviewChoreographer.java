package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.Keyboard.Key;
import com.huawei.inputmethod.intelligent.model.constant.SlidDirection;
import com.huawei.inputmethod.intelligent.ui.view.BubbleHint;
import com.huawei.inputmethod.intelligent.ui.view.CustomKeyboardView;
import com.huawei.inputmethod.intelligent.ui.view.NineKeysPopupWindow;
import com.huawei.inputmethod.intelligent.ui.view.SkbSwitchBubbleHint;
import com.huawei.inputmethod.intelligent.ui.view.guide.GuideController;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;

/**
 * Routes key previews to three pools of bubbles (left, middle, right) and also owns the nine-keys
 * popup and the keyboard-switch bubble.
 */
public final class MasterKeyPreviewChoreographer {
    private KeyPreviewChoreographer leftEdgeChoreographer;

    private KeyPreviewChoreographer middleEdgeChoreographer;

    private KeyPreviewChoreographer rightEdgeChoreographer;

    private final ArrayList<KeyPreviewChoreographer> choreographers = new ArrayList<KeyPreviewChoreographer>(10);
    private NineKeysPopupWindow nineKeysPopup;
    private SkbSwitchBubbleHint skbSwitchBubbleHint;

    /**
     * The popup's text is committed before it is dismissed, so the text is read while the popup is
     * still showing.
     */
    private void commitNineKeysPopupText() {
        NineKeysPopupWindow popup = nineKeysPopup;
        if (popup != null && popup.isPopupShowing()) {
            popup.commitText(popup.getPopupTextView().getText().toString());
            nineKeysPopup.dismissPopup();
        }
    }

    private boolean isNineKeysPopupShowing() {
        return nineKeysPopup != null && nineKeysPopup.isShowing();
    }

    /**
     * Show key preview without hint text.
     *
     * @param horizontalEdgeHint whether to skip the edge choreographers
     * @param isMiddlePopup the key should be add to showing queue or not
     * @see #showKeyPreview(Key, CharSequence, boolean,
     * boolean, String)
     */
    public boolean showKeyPreview(Key key, final CharSequence text, boolean horizontalEdgeHint, boolean isMiddlePopup) {
        return showKeyPreview(key, text, horizontalEdgeHint, isMiddlePopup, null);
    }

    /**
     * Update the first shown preview of the key.
     *
     * @param key the Key of the preview
     * @param delay The delay time.
     */
    public void dismissShownPreview(Key key, final int delay) {
        // Stops at the first pool that had a showing bubble for the key.
        for (KeyPreviewChoreographer choreographer : choreographers) {
            if (choreographer.dismissShownPreview(key, delay)) {
                break;
            }
        }
    }

    /**
     * Reset all popups hint view which are displayed at every part of the
     * keyboard view.
     */
    public void dismissAllPreviews() {
        Logger.logDebug("KeyPreviewChoreographer", "dismissAllKeyPreviewImmediately");
        for (KeyPreviewChoreographer choreographer : choreographers) {
            choreographer.dismissAllKeyPreviewImmediately();
        }
    }

    /**
     * Support the 9 keys view popup hint view.
     */
    public void dismissNineKeysPopup() {
        if (nineKeysPopup != null && nineKeysPopup.isShowing()) {
            nineKeysPopup.dismissPopup();
        }
    }

    /**
     * Get input method setting bubble is shown state.
     *
     * @return "True", show is working
     */
    public boolean isSkbSwitchBubbleShowing() {
        return skbSwitchBubbleHint != null && skbSwitchBubbleHint.isShowing();
    }

    /**
     * Check if input method setting popup window can be shown.
     *
     * @return is it can show
     */
    public boolean canShowSkbSwitchBubble() {
        if (skbSwitchBubbleHint == null) {
            return false;
        }
        return skbSwitchBubbleHint.isPointInPopup();

    }

    /**
     * MasterKeyPreviewChoreographer
     *
     * @param keyboardView the value of keyboardView
     * @param layout the value of layout
     */
    public MasterKeyPreviewChoreographer(final CustomKeyboardView keyboardView, RelativeLayout layout) {
        // The edge pools hold one bubble each and the middle pool holds four, so only the middle
        // can show several previews at once.
        leftEdgeChoreographer = new KeyPreviewChoreographer(keyboardView, layout, 1);
        middleEdgeChoreographer = new KeyPreviewChoreographer(keyboardView, layout, 4);
        rightEdgeChoreographer = new KeyPreviewChoreographer(keyboardView, layout, 1);
        choreographers.add(leftEdgeChoreographer);
        choreographers.add(middleEdgeChoreographer);
        choreographers.add(rightEdgeChoreographer);

        this.nineKeysPopup = new NineKeysPopupWindow(keyboardView, SlidDirection.UPSLID);
        this.skbSwitchBubbleHint = new SkbSwitchBubbleHint(keyboardView);
    }

    /**
     * show key preview popups immediately according to the key with updated
     * text.
     *
     * @param key the key want to show
     * @param text the text contents of the bubble
     * @param isSpanKey whether to skip the edge choreographers.
     * @param isMiddlePopup the key should be add to showing queue or not
     * @param widthHint the hint text set on the bubble
     * @return show the bubble success or not
     */
    public boolean showKeyPreview(final Key key, final CharSequence text, final boolean isSpanKey,
            boolean isMiddlePopup, String widthHint) {
        // Span keys always go to the middle pool. Otherwise a popup key goes to the left pool
        // first, a repeatable key to the right pool, and everything else to the middle pool.
        if (!isSpanKey) {
            if (BubbleBaseView.isFlagOneSet(key) && leftEdgeChoreographer != null) {
                return leftEdgeChoreographer.showKeyPreview(key, text, false, isMiddlePopup, widthHint);
            }

            if (BubbleBaseView.isFlagTwoSet(key) && rightEdgeChoreographer != null) {
                return rightEdgeChoreographer.showKeyPreview(key, text, false, isMiddlePopup, widthHint);
            }
        }

        if (middleEdgeChoreographer != null) {
            return middleEdgeChoreographer.showKeyPreview(key, text, isSpanKey, isMiddlePopup, widthHint);
        }

        Logger.logInfo("KeyPreviewChoreographer", "showHorizontalBalloonHint mMiddleEdgeKeyPreviewChoreographer" + " "
                + "is null.");
        return false;
    }

    /**
     * Reset all popups hint view which are displayed at every part of the
     * keyboard view.
     */
    public void dismissAllPreviewsImmediately() {
        Logger.logDebug("KeyPreviewChoreographer", "dismissAllKeyPreviewImmediately");
        dismissAllPreviews();
        if (isNineKeysPopupShowing()) {
            nineKeysPopup.dismissPopup();
        }

        if (isSkbSwitchBubbleShowing()) {
            hideSkbSwitchBubble(false);
        }
    }

    /**
     * Display the input method setting popup window.
     *
     * @param switchKey the key of input method setting start position
     * @param eventY motion event y position
     */
    public void showSkbSwitchBubble(final Key switchKey, final int eventY) {
        // The bubble is not shown while a guide is showing or while it is already visible.
        if (skbSwitchBubbleHint != null && !skbSwitchBubbleHint.isShowing()
                && !GuideController.getInstance().isGuideShowing()) {
            skbSwitchBubbleHint.showBubble(switchKey, eventY);
        }
    }

    /**
     * Update input method setting candidate when shift is enabled or disabled.
     *
     * @param shiftOnShow shift enable state
     */
    public void updateSkbSwitchBubble(boolean shiftOnShow) {
        if (skbSwitchBubbleHint != null) {
            skbSwitchBubbleHint.setShiftOnShow(shiftOnShow);
        }
    }

    /**
     * Update the key preview dynamically when sliding, and move to a different key.
     *
     * @param switchingKey the switching key
     * @param event touch event
     * @param eventX key x position
     * @param eventY delay passed to the bubble update
     * @return update keyPreview key case result
     */
    public boolean setSelectedViewInMoving(final Key switchingKey, final MotionEvent event, final int eventX,
            final int eventY) {
        // While the switch bubble is showing, it takes all movement and key previews are not
        // updated.
        if (isSkbSwitchBubbleShowing()) {
            Logger.logInfo("KeyPreviewChoreographer", "setSelectedViewInMoving bubbleHint isKeyboardSwitchPopupShown");
            skbSwitchBubbleHint.trackPointer(event);
            return true;
        }
        for (KeyPreviewChoreographer choreographer : choreographers) {
            // The caller's eventY is passed on as the delay, and the event's own y is used as the
            // position.
            if (choreographer.setSelectedViewInMoving(switchingKey, eventX, (int) event.getY(), eventY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the listener for committing balloon hints.
     *
     * @param listener Listener The listener
     */
    public void setCommitListener(BubbleHint.OnCommitBalloonHintListener listener) {
        for (KeyPreviewChoreographer choreographer : choreographers) {
            if (choreographer != null) {
                choreographer.setCommitListener(listener);
            }
        }
    }

    /**
     * Commit the key preview bubble and hide it if requested.
     *
     * @param key the key need update
     * @param moving hide the bubble after committing when true.
     * @param delay Only take effect when moving is true, it indicates how long the bubble should be hide.
     */
    public void updateKeyPreview(Key key, boolean moving, final int delay) {
        // Every pool is called because the key's bubble may be in any of them. Pools without it
        // just return false.
        for (KeyPreviewChoreographer choreographer : choreographers) {
            choreographer.updateKeyPreview(key, moving, delay);
        }
    }

    /**
     * Complete the delay hiding tasks.
     *
     * @param key the key to dismiss
     * @param delay hide delay; hides at once when not positive
     */
    public void dismissKeyPreview(Key key, final int delay) {
        if (key == null) {
            return;
        }

        // Each pool ignores keys it is not showing, so broadcasting to all pools is harmless.
        for (KeyPreviewChoreographer choreographer : choreographers) {
            choreographer.dismissKeyPreview(key, delay);
        }
    }

    /**
     * Support the 9 keys view popup hint view.
     *
     * @param listener listener to handle commit text.
     */
    public void setNineKeysCommitListener(NineKeysPopupWindow.PopupWinTextCommitListener listener) {
        if (nineKeysPopup != null) {
            nineKeysPopup.setCommitListener(listener);
        }
    }

    /**
     * Support the 9 keys view popup hint view.
     *
     * @param switchKey popup start position
     * @param switchState popup state
     * @param text popup text content
     */
    public void showNineKeysPopup(Key switchKey, int switchState, CharSequence text) {
        if (nineKeysPopup != null) {
            // Layout is applied before the text is set and before the popup is shown.
            nineKeysPopup.applyLayout();
            nineKeysPopup.getPopupTextView().setText(text);
            nineKeysPopup.showSlidPopup(switchKey, switchState);
        }
    }

    /**
     * Commit the 9 keys view popup hint view.
     */
    public void commitNineKeysPopup() {
        commitNineKeysPopupText();
    }

    /**
     * Set the listener to commit input method setting popup bubble.
     *
     * @param l listener to handle commit task.
     */
    public void setSkbSwitchCommitListener(SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener l) {
        if (skbSwitchBubbleHint == null) {
            return;
        }
        skbSwitchBubbleHint.setVerticalHintListener(l);
    }

    /**
     * Hide the input method setting popup window.
     *
     * @param isImmediately should it hide immediately.
     */
    public void hideSkbSwitchBubble(boolean isImmediately) {
        if (skbSwitchBubbleHint != null && skbSwitchBubbleHint.isShowing()) {
            if (isImmediately) {
                skbSwitchBubbleHint.dismissBalloonHint();
            } else {
                skbSwitchBubbleHint.dismiss();
            }
        }
    }

    /**
     * Hide the input method setting popup window in a delay time.
     *
     * @param delay specific delay time
     */
    public void hideSkbSwitchBubbleDelayed(int delay) {
        if (skbSwitchBubbleHint != null && skbSwitchBubbleHint.isShowing()) {
            skbSwitchBubbleHint.moveVertically(delay);
        }
    }
}
