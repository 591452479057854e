/*
 * Turns touch MotionEvents from a keyboard view into key sends, key repeats, long presses,
 * slide-up popups, horizontal swipes and swipe-to-delete, with one tracker per pointer id.
 * Trackers live in a static list indexed by pointer id and share the static timer proxy, drawing
 * proxy, action listener, touch offset parameters and a queue of pressed trackers.
 * processMotionEvent sends down events to onDownEvent, moves to every unreleased tracker through
 * onOtherPointersMove, and up or cancel events to onUpEvent, which decides what is sent on
 * release. init should run first, because without its parameters detectKey cannot detect a new
 * key. The public onLongPressTimeout and onKeyRepeat act on the current key that the touch path
 * recorded.
 */
package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.content.Context;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.ui.view.KeyboardView;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Tracks registered pointers, called by View to pass event.
 */
public final class PointerTracker implements PointerTrackerQueue.Element {
    // Timing constants
    private static final int sLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Measured in dp and converted with ViewUtil.dpToPx in checkHorizontalMovement; horizontal
     * travel of at least this much from the start position counts as one swipe.
     */
    private static final int MAJOR_MOVE_VECTOR_THRESHOLD = 15;
    /**
     * Sentinel for "none" in mSlideDirection and mRepeatKeyCode.
     */
    private static final int UNKNOWN_NUM = -1;
    /**
     * Swipe-to-delete fires when release x minus down x is below this; e.g. down at 400 and up at
     * 270 gives -130, which qualifies, while up at 290 gives -110, which does not.
     */
    private static final int DELETE_SLIDE_DISTANCE = -120;
    private static final int MAX_PRESSED_KEYS = 10;
    private static final int ONLY_ONE = 1;
    /**
     * Fixed pixel bound on vertical drift for swipe-to-delete, independent of the real key height
     * used by isSlideUpGesture.
     */
    private static final int KEY_HEIGHT = 150;
    private static final int DIRECTION_RIGHT = 0;
    private static final int DIRECTION_LEFT = 1;
    /**
     * The key codes below are compared against getCodes()[0], the first code of a key.
     */
    private static final int KEYCODE_DELETE = -5;
    private static final int KEYCODE_SPACE = 32;
    private static final int KEYCODE_PEN_WRITING_REPEAT = -130;
    private static TimerProxy sTimerProxy;
    private static DrawingProxy sDrawingProxy;
    private static PointerTrackerParams sParams;
    /**
     * Indexed by pointer id; grown by getTracker and emptied by cancelAllTrackers.
     */
    private final static ArrayList<PointerTracker> sTrackers = new ArrayList<PointerTracker>(MAX_PRESSED_KEYS);
    /**
     * Holds trackers whose pointer is down: added in onDownEventInternal, removed in onUpEvent and
     * cancelTracking.
     */
    private final static PointerTrackerQueue sQueue = new PointerTrackerQueue();
    private static KeyboardView.OnKeyboardActionListener sActionListener = null;
    /**
     * When true, processMotionEvent drops every event after installing the key detector.
     */
    private static boolean sEventsBlocked = false;

    /**
     * Shared touch offset passed to detectHitKey, plus the context used for dp conversion.
     */
    static final class PointerTrackerParams {
        private int offsetX = 0;
        private int offsetY = 0;
        /**
         * Held weakly, so getContext may return null; checkHorizontalMovement then skips swipe
         * detection.
         */
        private WeakReference<Context> contextRef;
        /**
         * Constructor
         *
         * @param context context
         */
        PointerTrackerParams(Context context) { contextRef = new WeakReference<Context>(context); }

        void setOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
        }

        Context getContext() { return contextRef.get(); }
    }


    // per gesture member
    private final int mPointerId;

    // per gesture member
    private KeyDetector mKeyDetector = null;

    // per gesture member
    private int mLastX;

    // per gesture member
    private int mLastY;

    // per gesture member
    private int mDownX;

    // per gesture member
    private int mDownY;

    // per gesture member
    private int mStartX;

    // per gesture member
    private int mStartY;

    // true, means has handled LongPress, false, means not handled LongPress yet
    private boolean mIsLongPressPopupShow = false;

    // true, means has handled slideUp, false, means not handled slideUp yet
    private boolean mIsSlideUpPopupShow = false;

    // per gesture member
    private Keyboard.Key mCurrentKey = null;

    // per gesture member, set to LEFT or RIGHT when slideLeft or slideRight trigger, set to UNKNOWN otherwise.
    private int mSlideDirection = UNKNOWN_NUM;

    // per gesture member, true means have handled slideLeft or slideRight , false,the same as before
    private boolean mIsHorizontalMoved = false;

    // per gesture member
    private int mRepeatKeyCode = UNKNOWN_NUM;

    // per gesture member
    private boolean mSlideUpEnabled = false;

    // per gesture member, coordX of current pressed key, used to detect and send key value
    private int mKeySelectX;

    // per gesture member, coordY of current pressed key,used to detect and send key value
    private int mKeySelectY;

    // per gesture member
    private boolean mIsReleased = false;

    // per gesture member
    private boolean mIsTrackingForActionDisabled;

    // per gesture member, record down key value
    private Keyboard.Key mDownKey = null;

    /**
     * Replaces any earlier parameters, so the touch offset goes back to 0,0 until setTouchOffset
     * runs again.
     */
    public static void init(Context context, TimerProxy timerProxy, DrawingProxy drawingProxy) {
        sParams = new PointerTrackerParams(context);
        sDrawingProxy = drawingProxy;
        sTimerProxy = timerProxy;
    }

    /**
     * Does nothing before init, since the parameters do not exist yet.
     */
    public static void setTouchOffset(int x, int y) {
        PointerTrackerParams params = sParams;
        if (params != null) {
            params.setOffset(x, y);
        }
    }

    private static void flushQueue(boolean shouldIgnoreKeyboardState) {
        sQueue.flush(shouldIgnoreKeyboardState);
    }

    /**
     * The current key of this tracker.
     */
    private Keyboard.Key setCurrentKey(Keyboard.Key key, final int x, final int y) {
        // The coordinates stored here, not the release point, are what later sends of this key use
        // on release and on repeat.
        mCurrentKey = key;
        mKeySelectX = x;
        mKeySelectY = y;
        return key;
    }

    private Keyboard.Key updateKeyAt(final int x, final int y) {
        // A null old key means the result is null when the parameters or the detector are missing.
        final Keyboard.Key key = detectKey(null, x, y);
        return setCurrentKey(key, x, y);
    }

    /**
     * Used after a cancel to do the cleanup that onUpEventInternal skips once tracking is
     * disabled; mIsReleased also makes later up events for this pointer be ignored.
     */
    private void finishTracking() {
        mIsLongPressPopupShow = false;
        mIsSlideUpPopupShow = false;
        mIsReleased = true;
        if (sTimerProxy != null) {
            sTimerProxy.cancelTimers(this);
        }
        setReleasedKeyGraphics(mCurrentKey, true);
        resetKeySelection();
        if (sActionListener != null) {
            sActionListener.onRelease();
        }
    }

    /**
     * Only acts when a slide-up popup is showing, by telling the drawing proxy about this tracker;
     * the flag is false on exit in both branches.
     */
    private void resetKeySelection() {
        logDebug("resetKeySelectionByDraggingFinger mIsSlideUpPopupShow is " + mIsSlideUpPopupShow);
        if (mIsSlideUpPopupShow) {
            sDrawingProxy.isTrackerActive(this);
            mIsSlideUpPopupShow = false;
        } else {
            mIsSlideUpPopupShow = false;
        }
    }

    /**
     * Overwrites unconditionally, unlike initKeyDetector, which only fills an empty slot.
     */
    private void assignKeyDetector(KeyDetector keyDetector) {
        mKeyDetector = keyDetector;
    }

    private int getLongPressTimeout() {
        return sLongPressTimeout;
    }

    /**
     * Keeps an existing detector, so a tracker keeps its detector until onDownEvent or
     * setKeyDetector replaces it.
     */
    private void initKeyDetector(final KeyDetector keyDetector) {
        if (mKeyDetector == null) {
            mKeyDetector = keyDetector;
        }
    }

    /**
     * Don't allow KeyboardView to create this, should use PointerTracker.getTracker() instead
     */
    private PointerTracker(int id) {
        super();
        mPointerId = id;
    }

    /**
     * Creates every missing tracker up to id so that index id exists; e.g. with one tracker and id
     * 3 it adds trackers 1, 2 and 3. A negative id adds nothing and get throws.
     */
    public static PointerTracker getTracker(final int id) {
        final ArrayList<PointerTracker> trackers = sTrackers;
        for (int i = trackers.size(); i <= id; i++) {
            final PointerTracker tracker = new PointerTracker(i);
            trackers.add(tracker);
        }
        return trackers.get(id);
    }

    private void dispatchFlush(boolean shouldIgnoreKeyboardState) {
        flushQueue(shouldIgnoreKeyboardState);
    }

    /**
     * mIsHorizontalMoved is set before any early return, so once this runs the release sends no
     * key. The edge zone is 10% of screen width; e.g. at 1080 px it is 108 px, so x at most 108
     * while already sliding left starts the left swipe timer, and x at least 972 while sliding
     * right starts the right one.
     */
    private void checkHorizontalMovement(int x, int y) {
        logDebug("checkHorizontalMovement");
        mIsHorizontalMoved = true; // had handled slideLeft or slideRight Event, set to true.
        if (sDrawingProxy != null && !sDrawingProxy.isGestureInProgress()) {
            return;
        }
        final int deltaX = x - mStartX;
        final float SlideThresholdFactor = 0.10f;// The proportion of the screen width used as edge area
        final float SlideThreshold = ChocolateApp.getInstance().
                getScreenWidth() * SlideThresholdFactor;// the width of the edge area
        if (sTimerProxy == null) {
            return;
        }
        if (x <= SlideThreshold && mSlideDirection == DIRECTION_LEFT) {
            sTimerProxy.startSwipeLeft(this, 0);
            logDebug("checkHorizontalMovement, startSlideLeftTimer");
        } else if (x >= (ChocolateApp.getInstance().getScreenWidth() - SlideThreshold)
                && mSlideDirection == DIRECTION_RIGHT) {
            sTimerProxy.startSwipeRight(this, 0);
            logDebug("checkHorizontalMovement, startSlideRightTimer");
        } else {
            // Outside the edge zones, pending edge swipes stop and plain swipe detection runs
            // instead.
            sTimerProxy.cancelSwipeLeft(this);
            sTimerProxy.cancelSwipeRight(this);
            if (sParams == null || sDrawingProxy == null) {
                return;
            }
            Context context = sParams.getContext();
            if (context != null) {
                final float minMove = ViewUtil.dpToPx(context, MAJOR_MOVE_VECTOR_THRESHOLD);
                // Greater than minMove means slide.
                if (Math.abs(deltaX) >= minMove) {
                    if (deltaX > 0) {
                        logDebug(" checkHorizontalMovement, swipeRight");
                        sDrawingProxy.swipeRight();
                        mSlideDirection = DIRECTION_RIGHT;
                        // Moving the start point here means each further threshold of travel fires
                        // another swipe, measured from this point.
                        setStartPosition(x, y);
                    } else {
                        logDebug(" checkHorizontalMovement, swipeLeft");
                        sDrawingProxy.swipeLeft();
                        mSlideDirection = DIRECTION_LEFT;
                        setStartPosition(x, y);
                    }
                }
            }
        }
    }

    public Keyboard.Key getCurrentKey() {
        return mCurrentKey;
    }

    private void setPressedKeyGraphics(Keyboard.Key key) {
        logKey("setPressedKeyGraphics key, ", key);
        if (key == null) {
            return;
        }
        if (sDrawingProxy != null) {
            sDrawingProxy.setKeyPressed(key, true);
        }
    }

    /**
     * Ignores a null detector or one without a keyboard, and reaches only trackers already
     * created; later ones get a detector from initKeyDetector or onDownEvent.
     */
    public static void setKeyDetector(final KeyDetector keyDetector) {
        if (keyDetector == null) {
            return;
        }
        if (keyDetector.getKeyboard() == null) {
            return;
        }
        final int trackersSize = sTrackers.size();
        for (int i = 0; i < trackersSize; ++i) {
            final PointerTracker tracker = sTrackers.get(i);
            tracker.assignKeyDetector(keyDetector);
        }
    }

    public static void setEventsBlocked(boolean eventsBlocked) {
        sEventsBlocked = eventsBlocked;
    }

    /**
     * Returns oldKey unchanged when detection is not possible.
     */
    private Keyboard.Key lookupKey(final Keyboard.Key oldKey, int x, int y) {
        return detectKey(oldKey, x, y);
    }

    private void setStartPosition(int x, int y) {
        mStartX = x;
        mStartY = y;
    }

    /**
     * mIsReleased is set first so processMotionEvent ignores any further up for this pointer; the
     * tracker leaves the queue after the release logic runs.
     */
    private void onUpEvent(final int x, final int y, final long eventTime) {
        Trace.beginSection("onUpEvent");
        logEvent("onUpEvent:", x, y, eventTime);
        mIsReleased = true;
        onUpEventInternal(x, y, eventTime);
        if (mSlideUpEnabled && sDrawingProxy != null) {
            sDrawingProxy.cancelLongPress();
        }
        sQueue.remove(this);
        Trace.endSection();
    }

    /**
     * Snapshots and clears the horizontal-move flag, current key and repeat code before deciding
     * what to send, so the next gesture starts clean.
     */
    private void onUpEventInternal(int x, int y, long eventTime) {
        final boolean isMoved = mIsHorizontalMoved;
        mIsHorizontalMoved = false;
        final Keyboard.Key oldKey = mCurrentKey;
        mCurrentKey = null;
        final Keyboard.Key newKey = lookupKey(oldKey, x, y);
        logKey("onUpEventInternal oldKey, ", oldKey);
        logKey("onUpEventInternal newKey, ", newKey);
        final int repeatKeyCode = mRepeatKeyCode;
        mRepeatKeyCode = UNKNOWN_NUM;
        // The key graphic is released before the disabled check, so it is redrawn even when
        // nothing is sent.
        setReleasedKeyGraphics(oldKey, true);
        // This return also skips the timer, position and listener cleanup below; the cancel path
        // calls finishTracking to cover it.
        if (mIsTrackingForActionDisabled) {
            logDebug("onUpEventInternal, mIsTrackingForActionDisabled, block it");
            return;
        }
        // A key is sent only for a plain tap or repeat: no horizontal slide and no slide-up or
        // long-press popup.
        boolean needsCallListener = !isMoved && !mIsSlideUpPopupShow && !mIsLongPressPopupShow;
        if (needsCallListener) {
            // 因为在repeat的第一次时就setKeyRepeat，所以判断oldKey中是否有那个code，就可以判断repeat是否进行
            if (oldKey != null && oldKey.isRepeatable() && oldKey.getCodes()[0] == repeatKeyCode) {
                // Only the delete key gets release handling here; other repeated keys send nothing
                // more on release because each repeat already sent them.
                if (oldKey.getCodes()[0] == KEYCODE_DELETE) {
                    // Sliding finger within the deleteKey touch area, trigger delete swipe gesture
                    handleKeyReleaseGesture(x, y, oldKey, newKey);
                }
            } else if (sDrawingProxy != null && !sDrawingProxy.isKeyActive(oldKey)) {
                // With slide-up enabled and the finger still at or below the top of the view, the
                // key under the finger at release is sent; otherwise the tracked key is sent. Both
                // use the stored selection coordinates.
                if (mSlideUpEnabled && y >= 0) {
                    detectAndSendKey(newKey, mKeySelectX, mKeySelectY);
                } else {
                    detectAndSendKey(oldKey, mKeySelectX, mKeySelectY);
                }
            } else {
                Logger.logInfo("PointerTracker", "onUpEventInternal has null.");
            }
        }
        // Per-gesture state is reset here so the next down starts with no direction, no timers and
        // zeroed positions.
        mSlideDirection = UNKNOWN_NUM;
        if (sTimerProxy != null) {
            sTimerProxy.cancelSwipeLeft(this);
            sTimerProxy.cancelSwipeRight(this);
            sTimerProxy.cancelTimers(this);
        }
        resetKeySelection();
        mIsLongPressPopupShow = false;
        mDownX = 0;
        mDownY = 0;
        mStartX = 0;
        mStartY = 0;
        if (sActionListener != null) {
            sActionListener.onRelease();
        }
        if (sDrawingProxy != null) {
            // The preview is dismissed at the release point on every release that gets this far.
            sDrawingProxy.dismissPreview(x, y);
        }
    }

    public static void setKeyboardActionListener(final KeyboardView.OnKeyboardActionListener listener) {
        sActionListener = listener;
    }

    /**
     * The popup flags are passed so the drawing proxy can decide how the released key should look.
     */
    private void setReleasedKeyGraphics(Keyboard.Key key, boolean withAnimation) {
        logKey("setReleasedKeyGraphics key, ", key);
        if (key == null) {
            return;
        }
        if (sDrawingProxy != null) {
            sDrawingProxy.updateKeyState(key, mIsSlideUpPopupShow, mIsLongPressPopupShow, withAnimation);
        }
    }

    /**
     * The key detector is installed before the block check, so a blocked tracker still has a
     * detector for later events.
     */
    public void processMotionEvent(final MotionEvent me, KeyDetector keyDetector) {
        if (me == null) {
            Logger.logInfo("PointerTracker", "processMotionEvent me is null.");
            return;
        }
        Logger.logDebug("PointerTracker", "current pointer id: " + mPointerId);
        initKeyDetector(keyDetector);
        if (sEventsBlocked) {
            Logger.logError("PointerTracker", "processMotionEvent block all event");
            return;
        }

        final int masked = me.getActionMasked();
        final long eventTime = me.getEventTime();
        // A move event carries every pointer, so it is dispatched per pointer instead of to this
        // tracker alone.
        if (masked == MotionEvent.ACTION_MOVE) {
            onOtherPointersMove(me, keyDetector, eventTime);
            return;
        }
        // The action index points at the pointer whose state changed.
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        switch (masked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger first releases every other pointer in the event, so only the newest
                // pointer keeps tracking.
                if (masked == MotionEvent.ACTION_POINTER_DOWN) {
                    onOtherPointersUp(me, index, eventTime);
                }
                // Checked again because releasing the other pointers runs listener and proxy
                // callbacks.
                if (sEventsBlocked) {
                    Logger.logError("PointerTracker", "processMotionEvent block ACTION_POINTER_DOWN");
                } else {
                    onDownEvent(x, y, eventTime, keyDetector);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Skips a pointer that was already released by a cancel, a finished up, or another
                // pointer going down.
                if (!mIsReleased) {
                    onUpEvent(x, y, eventTime);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture releases the pointer without sending any key.
                if (!mIsReleased) {
                    // Disabling first makes onUpEventInternal return before sending anything, and
                    // finishTracking then cancels timers and notifies the listener.
                    disableTracking(false);
                    onUpEvent(x, y, eventTime);
                    finishTracking();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the repeat timer, count是重复次数.
     */
    private void startRepeatTimer(int count) {
        // The first repeat waits 400 ms and each later one 50 ms; e.g. count 1 gives 400 and count
        // 2 gives 50.
        int delay = count == 1 ? 400 : 50;

        if (sTimerProxy != null) {
            sTimerProxy.startKeyTimer(this, count, delay);
        }
    }

    /**
     * These keys are handed to the listener's onRepeatKey instead of being sent repeatedly; the
     * caller checks that newKey is not null.
     */
    private boolean isRepeatableKey(Keyboard.Key newKey, int code) {
        return (code == KEYCODE_SPACE && newKey.getPopupCharacters() != null)
                || code == KEYCODE_PEN_WRITING_REPEAT;
    }

    /**
     * Used for a long press on space: tracking is disabled with a click sound and the tracker
     * leaves the queue, so later moves are ignored and the release sends nothing.
     */
    private void cancelTracking() {
        resetKeySelection();
        disableTracking(true);
        sQueue.remove(this);
    }

    /**
     * Delete is repeated by the listener, starting after 400 ms; mRepeatKeyCode is set at once so
     * the release takes the swipe-delete path instead of sending delete again. Other repeatable
     * keys start the repeat timer with count 1.
     */
    private void startRepeatKey(Keyboard.Key key) {
        logKey("startRepeatKey, ", key);
        if (key == null) {
            return;
        }
        if (!key.isRepeatable()) {
            return;
        }
        if (key.getCodes()[0] == KEYCODE_DELETE) {
            logDebug("startRepeatKey, delete key, block it and pass it to LatinIME");
            // Pass this event to LatinIME
            // Block this tracker to send the next DELETE event
            mRepeatKeyCode = KEYCODE_DELETE;
            if (sActionListener != null) {
                sActionListener.startDeleteRepeat(400);
            }
            return;
        }
        startRepeatTimer(ONLY_ONE);
    }

    /**
     * Each pointer goes to its own tracker looked up by pointer id; released trackers are skipped.
     */
    private void onOtherPointersMove(MotionEvent me, KeyDetector keyDetector, long eventTime) {
        final int pointerCount = me.getPointerCount();
        for (int index = 0; index < pointerCount; index++) {
            final PointerTracker tracker = PointerTracker.getTracker(me.getPointerId(index));
            if (tracker.mIsReleased) {
                continue;
            }
            final int x = (int) me.getX(index);
            final int y = (int) me.getY(index);
            tracker.initKeyDetector(keyDetector);
            tracker.onMoveEvent(x, y, eventTime, me);
        }
    }

    /**
     * Slide-up mode is chosen by whether the preview is showing at the moment of the down and
     * keeps its old value without a drawing proxy. Down and start positions both begin at the
     * touch point; only the start moves with later swipes.
     */
    private void onDownEvent(int x, int y, long eventTime, KeyDetector keyDetector) {
        mIsReleased = false;
        Trace.beginSection("onDownEvent");
        if (sDrawingProxy != null) {
            mSlideUpEnabled = sDrawingProxy.isPreviewShowing();
        }
        assignKeyDetector(keyDetector);
        logEvent("onDownEvent:", x, y, eventTime);
        mDownX = x;
        mDownY = y;
        mStartX = x;
        mStartY = y;
        onDownEventInternal(x, y, eventTime);
        Trace.endSection();
    }

    /**
     * A long press on space cancels tracking, so that press sends nothing; any other key asks the
     * drawing proxy for a long-press popup, and the result decides whether later moves go to that
     * popup.
     */
    public void onLongPressTimeout() {
        if (sTimerProxy != null) {
            sTimerProxy.cancelPressTimer(this);
        }
        final Keyboard.Key key = getCurrentKey();
        if (key == null) {
            return;
        }
        if (key.getCodes()[0] == KEYCODE_SPACE) {
            cancelTracking();
        } else {
            if (sDrawingProxy != null) {
                mIsLongPressPopupShow = sDrawingProxy.onLongPress(key);
            }
        }
    }

    /**
     * A modifier key releases every pointer in the queue before this tracker joins it. Disabled
     * tracking and the long-press flag are cleared here, as this is the only place the disabled
     * flag is reset.
     */
    private void onDownEventInternal(int x, int y, long eventTime) {
        Keyboard.Key key = updateKeyAt(x, y);
        mDownKey = key;
        if (key != null) {
            if (key.isModifier()) {
                sQueue.releaseAllPointers(eventTime);
            }
        }
        sQueue.add(this);
        logKey("onDownEventInternal, key:", key);
        mIsTrackingForActionDisabled = false;
        mIsLongPressPopupShow = false;
        resetKeySelection();
        // An active key is sent immediately on down; if it does not repeat, tracking is disabled
        // so the release does not send it again.
        if (sDrawingProxy != null && sDrawingProxy.isKeyActive(key)) {
            detectAndSendKey(key, x, y);
            if (key != null && !key.isRepeatable()) {
                // non-repeat key. Tracking nothing
                disableTracking(true);
                return;
            }
        }
        if (key != null && sDrawingProxy != null) {
            // Timers are skipped only for space without popup characters during a gesture; e.g.
            // space with popup characters still starts both timers.
            if (!sDrawingProxy.isGestureInProgress() || key.getCodes()[0] != KEYCODE_SPACE
                    || key.getPopupCharacters() != null) {
                startRepeatKey(key);
                startLongPressTimer(key);
            }
            setPressedKeyGraphics(key);
        }
    }

    /**
     * Uses the system long-press timeout and starts no timer when that is not positive.
     */
    private void startLongPressTimer(Keyboard.Key key) {
        if (key == null) {
            return;
        }
        final int delay = getLongPressTimeout();
        if (delay <= 0) {
            return;
        }
        if (sTimerProxy != null) {
            sTimerProxy.startPressTimer(this, delay);
        }
    }

    /**
     * A disabled tracker ignores moves.
     */
    private void onMoveEvent(int x, int y, long eventTime, MotionEvent me) {
        Trace.beginSection("onMoveEvent");
        logEvent("onMoveEvent:", x, y, eventTime);
        if (mIsTrackingForActionDisabled) {
            logDebug("onMoveEvent mIsTrackingForActionDisabled is true.");
            Trace.endSection();
            return;
        }
        onMoveEventInternal(me, x, y);
        Trace.endSection();
    }

    /**
     * executed later in onMoveEventInternal after onCheckVertical, as drag outside old key should not trigger if
     * showing PopupPreview.
     */
    private void processDraggingFingerOutFromOldKey(final Keyboard.Key newKey) {
        // Callers pass the key the finger is leaving; its graphic is released unless a popup is
        // up, and all timers are cancelled so long press and repeat stop once the finger leaves.
        logDebug("processDraggingFingerOutFromOldKey mIsSlideUpPopupShow " + mIsSlideUpPopupShow
                + " mIsLongPressPopupShow " + mIsLongPressPopupShow);
        if (!mIsSlideUpPopupShow && !mIsLongPressPopupShow) {
            setReleasedKeyGraphics(newKey, true);
        }
        if (sTimerProxy != null) {
            sTimerProxy.cancelTimers(this);
        }
    }

    /**
     * If mIsLongPressPopupShow is true, the move event is passed to the long press popup. Otherwise, when the
     * pointer reaches another key or has moved horizontally, the slide gestures are checked.
     */
    private void onMoveEventInternal(MotionEvent me, int x, int y) {
        Keyboard.Key oldKey = mCurrentKey;
        logKey("onMoveEventInternal, oldKey:", oldKey);
        // While the long-press popup shows, moves do not change keys; the raw event, current x and
        // down x go to the popup.
        if (mIsLongPressPopupShow) {
            logDebug("onMoveEventInternal, Block Key move event, Pass touch event to LongPress Popup.");
            if (sDrawingProxy != null) {
                sDrawingProxy.onTouchEventWithKey(me, x, mDownX, oldKey);
            }
            return;
        }
        Keyboard.Key newKey = lookupKey(oldKey, x, y);
        logKey("onMoveEventInternal, newKey:", newKey);
        // Runs on a key change, and after a horizontal slide has begun it runs on every move,
        // since mIsHorizontalMoved stays set until release.
        if (oldKey != newKey || mIsHorizontalMoved) {
            // In slide-up mode with any down key except delete, dragging reselects keys: the
            // listener is released, the new key and its coordinates become current, and the
            // release sends that key.
            if (mDownKey != null && mSlideUpEnabled && mDownKey.getCodes()[0] != KEYCODE_DELETE) {
                // Drag finger out from the original key.
                if (sActionListener != null) {
                    sActionListener.onRelease();
                }
                processDraggingFingerOutFromOldKey(oldKey);
                setCurrentKey(newKey, x, y);
                if (sDrawingProxy != null) {
                    sDrawingProxy.isAdjacentKey(mDownKey, oldKey, newKey);
                }
                return;
            } else if (oldKey != null && oldKey.getCodes()[0] == KEYCODE_DELETE) {
                logDebug("onMoveEventInternal, oldKey != newKey, "
                        + "Handle swipe left delete, Block check vertical and horizontal movement");
                if (sActionListener != null) {
                    sActionListener.onRelease();
                }
                return;
            } else if (!checkVerticalMovement(me, x, y, oldKey)) {
                checkHorizontalMovement(x, y);
            }
            // Uses hysteresis so a small overshoot past the current key's edge does not cancel its
            // timers.
            if (isMajorEnoughMoveToBeOnNewKey(x, y, newKey)) {
                processDraggingFingerOutFromOldKey(oldKey);
            }
        }
    }

    /**
     * slideUp is triggered when the pointer moved up from the down position by more than the key's threshold.
     */
    private boolean isSlideUpGesture(Keyboard.Key ck, int y) {
        if (ck == null) {
            return false;
        }
        // Screen y grows downward, so a positive distance means the finger moved up; e.g. key
        // height 150 and down y 500: y 340 gives 160 and slides up, y 350 gives 150 and does not.
        int yMoveDistance = mDownY - y;
        return (yMoveDistance > ck.getHeight());
    }

    private boolean checkVerticalMovement(MotionEvent me, int x, int y, Keyboard.Key ck) {
        logKey("checkVerticalMovement, oldKey:", ck);
        if (ck == null) {
            return false;
        }
        boolean isSlideUpGesture = isSlideUpGesture(ck, y);
        boolean isVerticalMoved;
        if (isSlideUpGesture) {
            // Handle slideUp
            logDebug("checkVerticalMovement, Trigger slideUp and "
                    + (mIsSlideUpPopupShow ? "SlideUpPopup is showing, ignore it" : "Showing SlideUpPopup"));
            if (!mIsSlideUpPopupShow && sDrawingProxy != null) {
                mIsSlideUpPopupShow = sDrawingProxy.showPopupAt(me, ck);
            }
            isVerticalMoved = true;
        } else {
            logDebug("checkVerticalMovement, Not trigger slideUp");
            // Compared from the start position; equal horizontal and vertical travel counts as
            // horizontal.
            if (Math.abs(x - mStartX) < Math.abs(y - mStartY)) {
                // Moving back below the slide-up line while the popup shows dismisses it.
                if (y > (mDownY - ck.getHeight()) && mIsSlideUpPopupShow) {
                    logDebug(" checkVerticalMovement, trigger slideDown, dismiss SlideUpPopup");
                    resetKeySelection();
                }
                isVerticalMoved = true;
            } else {
                isVerticalMoved = false;
            }
        }
        return isVerticalMoved;
    }

    private void onOtherPointersUp(MotionEvent me, final int pressedIndex, final long eventTime) {
        final int pointerCount = me.getPointerCount();
        for (int index = 0; index < pointerCount; index++) {
            if (index == pressedIndex) {
                continue;
            }
            final int x = (int) me.getX(index);
            final int y = (int) me.getY(index);
            // onUpEvent is called directly here, so these pointers are released whatever their
            // mIsReleased state.
            final PointerTracker tracker = PointerTracker.getTracker(me.getPointerId(index));
            tracker.onUpEvent(x, y, eventTime);
        }
    }

    @Override
    public void onPhantomUpEvent(long eventTime) {
        // Uses the last coordinates recorded by detectKey, then disables tracking so later moves
        // and releases of this pointer send nothing.
        logEvent("onPhantomUpEvent:", mLastX, mLastY, eventTime);
        onUpEventInternal(mLastX, mLastY, eventTime);
        disableTracking(false);
    }

    private void handleKeyReleaseGesture(int x, int y, Keyboard.Key oldKey, Keyboard.Key newKey) {
        // Swipe-to-delete needs more than 120 px of leftward travel and less than 150 px of
        // vertical drift from the down point.
        if ((x - mDownX) < DELETE_SLIDE_DISTANCE && Math.abs(y - mDownY) < KEY_HEIGHT) {
            // swipe left trigger delete swipe.
            logDebug("onUpEventInternal, trigger swipe left delete");
            GuidePref.getInstance().setSlideDeleteGuided();
            if (sActionListener != null) {
                sActionListener.onSwipeDelete();
            }
        } else if (newKey == oldKey) {
            if (sDrawingProxy != null && !sDrawingProxy.isKeyActive(oldKey)) {
                detectAndSendKey(oldKey, mKeySelectX, mKeySelectY);
            }
        }
        // The listener always gets onDeleteKeyUp and then onRelease, whichever branch ran.
        if (sActionListener != null) {
            sActionListener.onDeleteKeyUp();
            sActionListener.onRelease();
        }
    }

    @Override
    public void disableTracking(boolean playSoundEffect) {
        final LatinIME latinIme = LatinIME.getInstance();
        if (playSoundEffect && (latinIme != null)) {
            latinIme.playKeyClick(5);
        }
        // Stays set until the next down, blocking moves and release sends.
        mIsTrackingForActionDisabled = true;
    }

    /**
     * Flushes the queue, releases every queued pointer at eventTime, then does the release cleanup
     * for this tracker.
     */
    private void onCancelEvent(int x, int y, long eventTime, boolean shouldIgnoreKeyboardState) {
        logEvent("onCancelEvt:", x, y, eventTime);
        dispatchFlush(shouldIgnoreKeyboardState);
        flushQueue(shouldIgnoreKeyboardState);
        sQueue.releaseAllPointers(eventTime);
        finishTracking();
    }

    private boolean isMajorEnoughMoveToBeOnNewKey(int x, int y, Keyboard.Key newKey) {
        final Keyboard.Key curKey = mCurrentKey;
        if (newKey == curKey) {
            logDebug("isMajorEnoughMoveToBeOnNewKey, newKey == curKey, ignore it");
            return false;
        }
        if (curKey == null) {
            logDebug("isMajorEnoughMoveToBeOnNewKey, curKey == null, handle it");
            return true;
        }
        // Compares squared values, avoiding a square root; e.g. a slop squared of 100 (10 px)
        // rejects a point 8 px outside the key (64) and accepts one 12 px outside (144).
        final int keyHysteresisDistanceSquared = mKeyDetector.getSquaredSlop(false);
        final int distanceFromKeyEdgeSquared = curKey.squaredDistanceToEdge(x, y);
        logDebug(" isMajorEnoughMoveToBeOnNewKey, distanceFromKeyEdgeSquared "
                + distanceFromKeyEdgeSquared + " keyHysteresisDistanceSquared:" + keyHysteresisDistanceSquared);
        return distanceFromKeyEdgeSquared >= keyHysteresisDistanceSquared;
    }

    /**
     * Null keys are ignored; sending is delegated to the drawing proxy.
     */
    private void detectAndSendKey(final Keyboard.Key key, final int x, final int y) {
        logKey("detectAndSendKey, ", key);
        if (key == null) {
            return;
        }
        if (sDrawingProxy != null) {
            sDrawingProxy.detectAndSendKey(key, x, y);
        }
    }

    private Keyboard.Key detectKey(Keyboard.Key oldKey, int x, int y) {
        // Recorded before any check, so onPhantomUpEvent has the last position even when detection
        // is unavailable.
        mLastX = x;
        mLastY = y;
        if (sParams == null || mKeyDetector == null) {
            Logger.logInfo("PointerTracker", "onMoveKeyInternal sParams is null.");
            return oldKey;
        }
        // The shared touch offset is applied by the detector when hit-testing.
        return mKeyDetector.detectHitKey(x, y, oldKey, sParams.offsetX, sParams.offsetY);
    }

    public void onKeyRepeat(int code, int repeatCount) {
        String message = String.format(Locale.getDefault(), " onKeyRepeat, Keycode[%d]", code);
        logDebug(message);
        Keyboard.Key key = getCurrentKey();
        // Continues only while the finger is still on the key whose first code matches, and
        // records the code so the release knows a repeat happened.
        if (key != null && key.getCodes()[0] == code) {
            mRepeatKeyCode = code;
            // Keys handed to onRepeatKey stop the timer chain here; without a listener they fall
            // through to a normal repeat.
            if (isRepeatableKey(key, code)) {
                if (sActionListener != null) {
                    sActionListener.onRepeatKey();
                    return;
                }
            }
            // The next timer is scheduled before sending; e.g. repeatCount 1 becomes count 2 with
            // a 50 ms delay.
            startRepeatTimer(++repeatCount);
            detectAndSendKey(key, mKeySelectX, mKeySelectY);
        } else {
            logDebug("onKeyRepeat, key is null or repeat key is not current key, block it");
            // newKey may be null(swipe gesture)
            mRepeatKeyCode = UNKNOWN_NUM;
        }
    }

    /**
     * Each tracker is cancelled at 0,0 with the current wall-clock time, and each cancel flushes
     * the whole shared queue; clearing the list means later getTracker calls create fresh
     * trackers.
     */
    public static void cancelAllTrackers() {
        for (final PointerTracker tracker : sTrackers) {
            tracker.onCancelEvent(0, 0, System.currentTimeMillis(), false);
        }
        sTrackers.clear();
    }


    /*
    始终不打印log
     */
    private void logEvent(String tag, int x, int y, long time) {

    }

    /**
     * Empty body, so the debug text callers build is discarded.
     */
    private void logDebug(String debugLog) {

    }

    private void logKey(String tag, Keyboard.Key keydata) {

    }
}
