package com.huawei.inputmethod.intelligent.ui.view.bubble;

/**
 * Schedules and cancels delayed key events per pointer tracker.
 */
public interface TimerProxy {
    /**
     * start long press timer
     * @param tracker PointerTracker
     * @param delay delay
     */
    void startPressTimer(PointerTracker tracker, int delay);

    /**
     * start key timer
     * @param tracker PointerTracker
     * @param repeatCount repeat count
     * @param delay delay
     */
    void startKeyTimer(PointerTracker tracker, int repeatCount, int delay);

    /**
     * cancel key timers
     * @param tracker PointerTracker
     */
    void cancelTimers(PointerTracker tracker);

    /**
     * cancel press timer
     * @param tracker PointerTracker
     */
    void cancelPressTimer(PointerTracker tracker);

    /**
     * start swipe left
     * @param tracker PointerTracker
     * @param delay delay
     */
    void startSwipeLeft(PointerTracker tracker, int delay);

    /**
     * start swipe right
     * @param tracker PointerTracker
     * @param delay delay
     */
    void startSwipeRight(PointerTracker tracker, int delay);

    /**
     * cancel swipe left
     * @param tracker PointerTracker
     */
    void cancelSwipeLeft(PointerTracker tracker);

    /**
     * cancel swipe right
     * @param tracker PointerTracker
     */
    void cancelSwipeRight(PointerTracker tracker);
}
