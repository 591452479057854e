/*
 * Drives one key preview bubble. show places it at the key and clears the old selection;
 * setBubbleOffset or a finger slide then changes the highlighted character, and commit hands the
 * selected text, or the hint text when nothing was selected, to the listener. The bubble view
 * reports its selection back through onSelectedTextChanged, the only place mSelectedText gets a
 * value. Hiding is either immediate or posted on the bubble view with a delay, and every show or
 * new delay first cancels a pending hide so a late runnable cannot hide a fresh bubble.
 * Positioning only works once the caller has added getBubbleView to a parent that gives it margin
 * layout params.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.Keyboard.Key;
import com.huawei.inputmethod.intelligent.ui.view.bubble.BubbleBaseView;

/**
 * The preview bubble of a key, shown above it in the preview layout: one or more characters, one of
 * them selected (by the preselected index or by sliding), and the selected one committed to the
 * listener.
 */
public class BubbleHint implements BubbleBaseView.OnUpdateSelectViewListener {
    private final View mKeyboardView;
    private final BubbleBaseView mBubbleView;
    private Key mKey;
    /**
     * The last selection the bubble view reported; null after show or reset, which makes commit
     * fall back to mHintText.
     */
    private CharSequence mSelectedText;
    private String mHintText;
    /**
     * Records that an index was preselected; updatePosition passes its inverse to
     * updateSelectionBySlide.
     */
    private boolean mHasOffset;
    private OnCommitBalloonHintListener mCommitListener;
    /**
     * A single instance, so that removeCallbacks in cancelHide can find and drop a posted hide.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideBubble();
        }
    };

    /**
     * Receives the character chosen in a bubble.
     */
    public interface OnCommitBalloonHintListener {
        /**
         * The character chosen in the bubble is committed.
         *
         * @param text the chosen text
         */
        void onCommitBalloonHint(CharSequence text);
    }

    /**
     * Constructor.
     *
     * @param keyboardView the keyboard view the bubble belongs to
     * @param useHorizontalPopup whether the characters lie side by side (the bubble layouts do)
     */
    public BubbleHint(View keyboardView, boolean useHorizontalPopup) {
        mKeyboardView = keyboardView;
        mBubbleView = new BubbleBaseView(keyboardView.getContext());
        // Starts hidden, so isShowing stays false until a show succeeds.
        mBubbleView.setVisibility(View.GONE);
    }

    /**
     * Whether the first character of a key's bubble is the one preselected (a key at the left edge).
     *
     * @param key the key
     * @return whether the first one is preselected
     */
    public static boolean shouldSelectFirst(Key key) {
        return BubbleBaseView.isFlagOneSet(key);
    }

    public View getBubbleView() {
        return mBubbleView;
    }

    public Key getKey() {
        return mKey;
    }

    public void setCommitListener(OnCommitBalloonHintListener listener) {
        mCommitListener = listener;
    }

    public void setHintText(String hintText) {
        mHintText = hintText;
    }

    /**
     * Shows the bubble of a key.
     *
     * @param key the key
     * @param text the characters shown
     * @param moving a nine-key (span) bubble
     * @param addToQueue a slide bubble
     * @return whether the bubble shows
     */
    public boolean show(Key key, CharSequence text, boolean moving, boolean addToQueue) {
        // For null or empty input nothing is shown, and the previous key and selection are left
        // untouched.
        if (key == null || text == null || text.length() == 0) {
            return false;
        }
        mKey = key;
        // Cleared before prepareBubbleView receives this object as listener, so any selection it
        // reports is kept and nothing from the previous key survives.
        mSelectedText = null;
        mHasOffset = false;
        mBubbleView.prepareBubbleView(key, text, addToQueue, moving, this);
        // x and y are taken in window terms, and the parent's window location is subtracted to get
        // margins. For example, x 300 with the parent at 20 gives a left margin of 280.
        int x = mBubbleView.getPosX(mKeyboardView, key);
        int y = mBubbleView.getPosY(mKeyboardView, key);
        int[] parentLocation = new int[2];
        // Without a View parent the location stays 0,0 and the raw coordinates become the margins.
        if (mBubbleView.getParent() instanceof View) {
            ((View) mBubbleView.getParent()).getLocationInWindow(parentLocation);
        }
        ViewGroup.LayoutParams params = mBubbleView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(x - parentLocation[0], y - parentLocation[1], 0, 0);
            mBubbleView.setLayoutParams(params);
        }
        // Drops a pending delayed hide, which would otherwise hide this new bubble.
        cancelHide();
        mBubbleView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Preselects a character of the bubble.
     *
     * @param index the index of the character
     */
    public void setBubbleOffset(int index) {
        // Set together with the index so later slides know a preselection exists.
        mHasOffset = true;
        mBubbleView.setSelectedIndex(index);
    }

    /**
     * Moves the selection with the finger.
     *
     * @param x the x of the finger
     * @param eventY the y of the finger
     * @param referenceX the x the slide is measured from
     */
    public void updatePosition(int x, int eventY, int referenceX) {
        mBubbleView.updateSelectionBySlide(x, referenceX, !mHasOffset);
    }

    @Override
    public void onSelectedTextChanged(CharSequence text) {
        mSelectedText = text;
    }

    /**
     * Commits the selected character, or the hint text when nothing was selected.
     */
    public void commit() {
        CharSequence text = mSelectedText != null ? mSelectedText : mHintText;
        // Nothing is committed while the bubble is hidden, so a commit after a hide or reset does
        // nothing.
        if (mCommitListener != null && text != null && isShowing()) {
            mCommitListener.onCommitBalloonHint(text);
        }
    }

    public boolean isShowing() {
        return mBubbleView.getVisibility() == View.VISIBLE;
    }

    public void cancelHide() {
        mBubbleView.removeCallbacks(mHideRunnable);
    }

    /**
     * Hides the bubble after a delay.
     *
     * @param delay the delay in ms
     */
    public void hideDelayed(int delay) {
        // Any earlier delayed hide is dropped, so only the latest delay counts.
        cancelHide();
        // A zero or negative delay hides at once instead of posting.
        if (delay <= 0) {
            hideBubble();
        } else {
            mBubbleView.postDelayed(mHideRunnable, delay);
        }
    }

    /**
     * Hides the bubble now.
     */
    public void hideBubble() {
        // Only visibility changes; mKey and the selection stay, and reset is what clears the
        // selection.
        mBubbleView.setVisibility(View.GONE);
    }

    /**
     * Hides the bubble now and drops its selection.
     */
    public void reset() {
        // The posted runnable is cancelled first, so it cannot run after the state is cleared.
        cancelHide();
        hideBubble();
        mSelectedText = null;
        mHasOffset = false;
    }
}
