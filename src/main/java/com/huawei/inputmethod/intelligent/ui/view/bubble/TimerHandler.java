/*
 * Schedules, cancels and dispatches delayed messages for key repeat, long press and swipe. Repeat
 * and press messages carry the PointerTracker as their object, so removeMessages with a tracker
 * cancels only that pointer's. Swipe messages carry no object and are replaced or cancelled for
 * all pointers. handleMessage drops every message when getReferent returns null.
 */
package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.os.Message;

import com.huawei.inputmethod.intelligent.Keyboard;

// Message types: 1 key repeat, 2 long press, 3 switch bubble, 9 swipe left, 10 swipe right
public final class TimerHandler extends LeakGuardHandlerWrapper<DrawingProxy> implements TimerProxy {
    public TimerHandler(DrawingProxy referent) {
        super(referent);
    }

    private void cancelKeyTimer(PointerTracker tracker) {
        removeMessages(1, tracker);
    }

    @Override
    public void startKeyTimer(PointerTracker tracker, int repeatCount, int delay) {
        if (tracker == null) {
            return;
        }
        Keyboard.Key key = tracker.getCurrentKey();
        if (key != null && delay != 0) {
            // arg1 holds the key's first code and arg2 the repeat count; a delay of 0 schedules
            // nothing.
            Message msg = obtainMessage(1, key.getCodes()[0], repeatCount, tracker);
            sendMessageDelayed(msg, delay);
        }
    }

    @Override
    public void startPressTimer(PointerTracker tracker, int delay) {
        if (tracker == null) {
            return;
        }
        Keyboard.Key key = tracker.getCurrentKey();
        if (key != null) {
            int msgType;
            // A first code of -1 chooses the switch-bubble type, and other keys the long-press
            // type; both are cancelled together and handled alike.
            if (key.getCodes()[0] == -1) {
                msgType = 3;
            } else {
                msgType = 2;
            }
            sendMessageDelayed(obtainMessage(msgType, tracker), delay);
        }
    }

    @Override
    public void cancelTimers(PointerTracker tracker) {
        cancelKeyTimer(tracker);
        cancelPressTimer(tracker);
    }

    @Override
    public void cancelPressTimer(PointerTracker tracker) {
        removeMessages(2, tracker);
        removeMessages(3, tracker);
    }

    @Override
    public void startSwipeLeft(PointerTracker tracker, int delay) {
        // The delay argument is not used and the message is sent at once; removing first keeps at
        // most one pending.
        removeMessages(9);
        sendEmptyMessage(9);
    }

    @Override
    public void startSwipeRight(PointerTracker tracker, int delay) {
        removeMessages(10);
        sendEmptyMessage(10);
    }

    @Override
    public void cancelSwipeLeft(PointerTracker tracker) {
        removeMessages(9);
    }

    @Override
    public void cancelSwipeRight(PointerTracker tracker) {
        removeMessages(10);
    }

    /**
     * Removes press messages for every tracker, not only one.
     */
    private void clearPressMessages() {
        removeMessages(2);
        removeMessages(3);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        DrawingProxy drawingProxy = getReferent();
        if (null == drawingProxy) {
            return;
        }

        switch (msg.what) {
            case 1:
                ((PointerTracker) msg.obj).onKeyRepeat(msg.arg1, msg.arg2);
                break;
            case 2:
                // Flow through
            case 3:
                // All pending press messages of every pointer are dropped before this tracker's
                // long-press callback runs.
                clearPressMessages();
                ((PointerTracker) msg.obj).onLongPressTimeout();
                break;
            case 9:
                drawingProxy.swipeLeft();
                break;
            case 10:
                drawingProxy.swipeRight();
                break;
            default:
                break;
        }
    }
}
