package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.os.Trace;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.Keyboard.Key;
import com.huawei.inputmethod.intelligent.ui.view.BubbleHint;
import com.huawei.inputmethod.intelligent.ui.view.CustomKeyboardView;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.ViewLayoutUtils;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;

/**
 * Manages a fixed pool of popupCount preview bubbles. Each bubble is either free or mapped to the
 * key it shows, and the pool is reused instead of creating bubbles per key press.
 */
public class KeyPreviewChoreographer {
    private final ArrayDeque<BubbleHint> allPopups = new ArrayDeque<BubbleHint>();
    private final ArrayDeque<BubbleHint> freePopups = new ArrayDeque<BubbleHint>();

    /**
     * Insertion order matters: when no bubble is free, getFirstShowingPopup takes the oldest entry
     * here.
     */
    private final LinkedHashMap<Key, BubbleHint> showingPopups = new LinkedHashMap<Key, BubbleHint>(16);

    private BubbleHint.OnCommitBalloonHintListener commitListener = null;

    private CustomKeyboardView keyboardView;

    private RelativeLayout layout;
    private int popupCount;

    /**
     * Constructor KeyPreviewChoreographer
     *
     * @param keyboardView  the value of keyboardView
     * @param layout the value of layout
     * @param popupCount the value of popupCount
     */
    public KeyPreviewChoreographer(CustomKeyboardView keyboardView, RelativeLayout layout, int popupCount) {
        this.keyboardView = keyboardView;
        this.layout = layout;
        this.popupCount = popupCount;
        createPopups();
        allPopups.addAll(freePopups);
    }

    private void createPopups() {
        for (int i = 0; i < popupCount; i++) {
            BubbleHint bubbleHint = createBubbleHint(keyboardView);
            freePopups.add(bubbleHint);
            allPopups.add(bubbleHint);
            if (layout != null) {
                // Every pooled bubble view is added to the layout once, at offset 0,0, when it is
                // created.
                layout.addView(bubbleHint.getBubbleView(), ViewLayoutUtils.createLayoutParams(layout, 0, 0));
            }
        }
    }

    private BubbleHint getShowingPopup(final Key originKey) {
        Logger.logDebug("KeyPreviewChoreographer", "enter getShowingPreviewPopup");
        BubbleHint bubbleHint = null;
        // first try to find a showing popup won't be flashed
        bubbleHint = showingPopups.get(originKey);
        if (bubbleHint != null) {
            Logger.logInfo("KeyPreviewChoreographer", "getShowingPreviewPopup from ShowingKeyPreviewPopups");
            return bubbleHint;
        }

        return null;
    }

    /**
     * show key preview popups immediately according to the key with updated text.
     *
     * @param originKey   the key which will be showed
     * @param text         the text contents of the key
     * @param moving       the key is moving or not
     * @param addToQueue   the key should be add to showing queue or not
     * @param exHintFromUI the hint text set on the bubble after showing
     * @return the result of showing the bubble
     */
    public boolean showKeyPreview(final Key originKey, final CharSequence text, final boolean moving,
            boolean addToQueue, String exHintFromUI) {
        Trace.beginSection("getKeyPreviewView");
        BubbleHint bubbleHint = getKeyPreviewView(originKey);
        Trace.endSection();
        if (bubbleHint == null) {
            return false;
        }

        boolean refreshing = false;
        BubbleHint showingHint = bubbleHint;
        Key key = showingHint.getKey();
        // check key
        if (key != null) {
            refreshing = key == originKey;
        }
        // The same key with no queueing keeps the visible bubble and only cancels its pending
        // hide. Any other case clears the bubble before it is shown again.
        if (refreshing && !addToQueue) {
            // Just refresh the text
            bubbleHint.cancelHide();
        } else {
            bubbleHint.reset();
        }
        // Re-registers the bubble under this key. A bubble taken from another key was already
        // removed from the map by getFirstShowingPopup.
        showingPopups.put(originKey, bubbleHint);
        bubbleHint.setCommitListener(commitListener);
        boolean keyUseHint = bubbleHint.show(originKey, text, moving, addToQueue);
        bubbleHint.setHintText(exHintFromUI);
        return keyUseHint;
    }

    /**
     * Update the showing bubble of the key if it is shown
     *
     * @param originKey the Key of the preview
     * @param delay The delay time.
     * @return whether a shown bubble was found
     */
    public boolean dismissShownPreview(Key originKey, final int delay) {
        BubbleHint bubbleHint = getShowingPopup(originKey);
        if (bubbleHint == null || !bubbleHint.isShowing()) {
            return false;
        }
        bubbleHint.setBubbleOffset(delay);
        return true;
    }

    /**
     * Evicts the oldest showing bubble, hides it at once and hands it back for reuse. Returning
     * inside the loop right after remove avoids continuing to iterate a modified map.
     */
    private BubbleHint getFirstShowingPopup() {
        for (Key key : showingPopups.keySet()) {
            final BubbleHint result = showingPopups.remove(key);
            if (result == null) {
                return null;
            } else {
                result.hideDelayed(0);
            }
            Logger.logDebug("KeyPreviewChoreographer", "getKeyPreviewView use first popup:" + result);
            return result;
        }
        return null;
    }

    /**
     * Prefers the free bubble that last showed this key, so it can be reused without a visible
     * switch. Otherwise it takes the head of the free queue, or returns null when the queue is
     * empty.
     */
    private BubbleHint findFreePopup(final Key originKey) {
        for (final BubbleHint result : freePopups) {
            Key key = result.getKey();
            if (key != null && key == originKey) {
                freePopups.remove(result);
                return result;
            }
        }
        return freePopups.poll();
    }

    /**
     * Lookup order: this key's showing bubble, then a free bubble, then the oldest showing bubble
     * stolen from another key. The result is null only when the pool is empty.
     */
    private BubbleHint getKeyPreviewView(final Key originKey) {
        Logger.logInfo("KeyPreviewChoreographer", "enter getKeyPreviewView");
        BubbleHint previewView = null;

        // first try to find a showing popup won't be flashed
        previewView = getShowingPopup(originKey);
        if (previewView != null) {
            return previewView;
        }

        previewView = findFreePopup(originKey);
        if (previewView != null) {
            Logger.logInfo("KeyPreviewChoreographer", "getKeyPreviewView from mFreeKeyPreviewPopups");
            return previewView;
        }

        previewView = getFirstShowingPopup();
        return previewView;
    }

    /**
     * Update the key preview dynamically when sliding, and move to a different key.
     *
     * @param moveKey the moving key
     * @param text the x position passed to the bubble
     * @param eventY the y position of the event
     * @param delay The delay time.
     * @return whether a shown bubble was updated
     */
    public boolean setSelectedViewInMoving(final Key moveKey, final int text, final int eventY, final int delay) {
        BubbleHint bubbleHint = getShowingPopup(moveKey);
        if (bubbleHint == null || !bubbleHint.isShowing()) {
            Logger.logInfo("KeyPreviewChoreographer", "setSelectedViewInMoving is not shown");
            return false;
        }

        Logger.logDebug("KeyPreviewChoreographer", "setSelectedViewInMoving bubbleHint:" + bubbleHint);
        bubbleHint.updatePosition(text, eventY, delay);
        return true;
    }

    private BubbleHint createBubbleHint(final View keyboardView) {
        BubbleHint previewPopup = new BubbleHint(keyboardView, /* useHorizontalPopup */false);
        previewPopup.setCommitListener(commitListener);
        return previewPopup;
    }

    /**
     * Set the listener for committing balloon hints.
     *
     * @param listener Listener to raise onCommitBalloonHint() event.
     */
    public void setCommitListener(BubbleHint.OnCommitBalloonHintListener listener) {
        commitListener = listener;
    }

    /**
     * Commit the key preview bubble and hide it if requested.
     *
     * @param originKey the Key of the preview
     * @param ignoreFlag hide the popup after committing when true.
     * @param delay hide delay; hides at once when not positive.
     * @return update result
     */
    public boolean updateKeyPreview(final Key originKey, final boolean ignoreFlag, final int delay) {
        BubbleHint bubbleHint = getShowingPopup(originKey);
        if (bubbleHint != null) {
            bubbleHint.commit();
            // hide after committing, delayed when a delay is given
            if (ignoreFlag) {
                if (delay > 0) {
                    bubbleHint.hideDelayed(delay);
                } else {
                    bubbleHint.reset();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Complete the delay hiding tasks
     *
     * @param originKey the Key that dismiss the preview
     * @param delay The delay time.
     * @return Dismiss result
     */
    public boolean dismissKeyPreview(final Key originKey, final int delay) {
        if (originKey == null) {
            return false;
        }

        // A non-positive delay recycles and hides at once.
        if (delay <= 0) {
            return recycleKeyPreview(originKey);
        }

        // With a delay, the bubble goes back to the free queue straight away while its hide is
        // still pending, so it may be picked again before it disappears.
        BubbleHint bubbleHint = showingPopups.remove(originKey);
        if (bubbleHint == null) {
            Logger.logError("KeyPreviewChoreographer", "dismissKeyPreview error bubbleHint is null");
            return false;
        }

        bubbleHint.hideDelayed(delay);
        freePopups.add(bubbleHint);
        return true;
    }

    /**
     * Reset all popups hint view.
     */
    public void dismissAllKeyPreviewImmediately() {
        Logger.logDebug("KeyPreviewChoreographer", "dismissAllKeyPreviewImmediately");
        for (BubbleHint bubbleHint : allPopups) {
            bubbleHint.reset();
        }
    }

    /**
     * The bubble is returned to the free queue and hidden immediately. Returns false when the key
     * had no showing bubble.
     */
    private boolean recycleKeyPreview(final Key originKey) {
        final BubbleHint result = showingPopups.remove(originKey);
        if (result != null) {
            freePopups.add(result);
            result.hideBubble();
            return true;
        } else {
            return false;
        }
    }
}
