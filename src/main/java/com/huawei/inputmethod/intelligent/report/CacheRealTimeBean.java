/*
 * Immutable record of a queued report event; every field is final, so no value can be reassigned
 * while the entry waits in the queue.
 */
package com.huawei.inputmethod.intelligent.report;

/**
 * An event waiting in the event queue: event id, count, keyboard type, expand count and the
 * candidate gesture counts (null when the event has none)
 */
public class CacheRealTimeBean {
    private final int eventId;
    private final int eventCount;
    private final int keyboardType;
    private final int expandCount;
    /**
     * Kept by reference as passed in, not copied, and null for events that carry no gesture
     * counts.
     */
    private final CandidateScrollReport.GestureEventCount gestureEventCount;

    public CacheRealTimeBean(int eventId, int eventCount, int keyboardType, int expandCount,
            CandidateScrollReport.GestureEventCount gestureEventCount) {
        this.eventId = eventId;
        this.eventCount = eventCount;
        this.keyboardType = keyboardType;
        this.expandCount = expandCount;
        this.gestureEventCount = gestureEventCount;
    }

    public int getEventId() {
        return eventId;
    }

    public int getEventCount() {
        return eventCount;
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    public int getExpandCount() {
        return expandCount;
    }

    public CandidateScrollReport.GestureEventCount getGestureEventCount() {
        return gestureEventCount;
    }
}
