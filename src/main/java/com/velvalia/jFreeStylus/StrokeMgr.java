/*
 * Keeps one shared, growable short buffer of coordinate pairs behind a singleton. Every method is
 * synchronized, so points added on one thread and read on another stay consistent.
 */
package com.velvalia.jFreeStylus;

import java.util.Arrays;

/**
 * Collects the handwriting points as (x, y) short pairs for jFW_MultipleRecognize: (-1, 0) ends a
 * stroke and addEndStroke's (-1, -1) ends the writing.
 */
public class StrokeMgr {
    private static final StrokeMgr INSTANCE = new StrokeMgr();
    /**
     * Flat x, y storage; size counts shorts, not points, and only the first size entries are
     * valid.
     */
    private short[] points = new short[256];
    private int size = 0;

    private StrokeMgr() {
    }

    public static StrokeMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void addStroke(short x, short y) {
        if (size + 2 > points.length) {
            // Doubles when a pair no longer fits, e.g. the 129th pair grows the array from 256 to
            // 512 shorts.
            points = Arrays.copyOf(points, points.length * 2);
        }
        points[size++] = x;
        points[size++] = y;
    }

    public synchronized void addEndStroke() {
        addStroke((short) -1, (short) -1);
    }

    public synchronized void resetStroke() {
        // Keeps the grown array; only the count is cleared.
        size = 0;
    }

    /** The points held, as x, y pairs. */
    public synchronized short[] getStroke() {
        // Returns a copy trimmed to size, so later adds never change an array a caller already
        // holds.
        return Arrays.copyOf(points, size);
    }

    /** Number of points held, end marks included. */
    public synchronized int getStrokeCount() {
        return size / 2;
    }
}
