/*
 * Keeps up to four recent touch samples of a gesture in fixed arrays and estimates velocity from
 * them. addMovement feeds each batched historical sample and then the current one to addPoint,
 * which drops samples more than 200 ms older than the new one and shifts the rest to the front.
 * computeCurrentVelocity then derives x and y speeds against the oldest stored sample, and the
 * getters return the last computed values. A zero timestamp marks the end of the valid samples, so
 * clear only needs to zero the first slot.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.view.MotionEvent;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * This class is used to help to capture the movements and velocities of the
 * sliding
 */
public class SwipeTracker {
    /**
     * Slots are ordered oldest first; when fewer than four are filled, a 0 in timestamps ends the
     * list.
     */
    private final float[] xPositions = new float[4];
    private final float[] yPositions = new float[4];
    private final long[] timestamps = new long[4];

    private float xVelocity;
    private float yVelocity;

    public void clear() {
        timestamps[0] = 0;
    }

    public float getXVelocity() {
        return xVelocity;
    }

    public float getYVelocity() {
        return yVelocity;
    }

    /**
     * fetch MotionEvent and call addPoint
     *
     * @param ev MotionEvent ev
     */
    public void addMovement(MotionEvent ev) {
        if (ev == null) {
            Logger.info("EntityHandlerFactory", "addMovement ev is null.");
            return;
        }

        long eventTime = ev.getEventTime();
        int historySize = ev.getHistorySize();
        for (int i = 0; i < historySize; i++) {
            addPoint(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i));
        }
        addPoint(ev.getX(), ev.getY(), eventTime);
    }

    private void addPoint(float x, float y, long time) {
        // Index of the newest slot to discard; -1 keeps all.
        int drop = -1;
        int i;
        final long[] timestamps = this.timestamps;
        // Scans the filled slots; each slot more than 200 ms older than the new time moves drop to
        // that index.
        for (i = 0; i < 4; i++) {
            if (timestamps[i] == 0) {
                break;
            } else if (timestamps[i] < time - 200) {
                drop = i;
            }
        }
        // When all four slots are full and none is stale, the oldest one is discarded to make
        // room.
        if (i == 4 && drop < 0) {
            drop = 0;
        }
        if (drop == i) {
            drop--;
        }

        float[] xPositions = this.xPositions;
        float[] yPositions = this.yPositions;
        // Example: times 100, 250, 320, 350 and a new time of 420 make only slot 0 stale, since
        // 100 < 220. Slots 1 to 3 shift down, i becomes 3, and the new sample fills slot 3.
        if (drop >= 0) {
            System.arraycopy(xPositions, drop + 1, xPositions, 0, 4 - drop - 1);
            System.arraycopy(yPositions, drop + 1, yPositions, 0, 4 - drop - 1);
            System.arraycopy(timestamps, drop + 1, timestamps, 0, 4 - drop - 1);
            i -= (drop + 1);
        }
        xPositions[i] = x;
        yPositions[i] = y;
        timestamps[i] = time;
        i++;
        // Zeroing the next slot keeps the list terminated after a shift.
        if (i < 4) {
            timestamps[i] = 0;
        }
    }

    public void computeCurrentVelocity(int units) {
        computeVelocity(units, Float.MAX_VALUE);
    }

    private void computeVelocity(int units, float maxVelocity) {
        final float[] xPositions = this.xPositions;
        final float[] yPositions = this.yPositions;
        final long[] times = this.timestamps;

        // Each later sample is measured against slot 0, the oldest one kept.
        final float oldestXVelocity = xPositions[0];
        final float oldestYVelocity = yPositions[0];
        final long oldestTime = times[0];

        int i = 0;
        while (i < 4 && times[i] != 0) {
            i++;
        }
        float accumXVelocity = 0;
        float accumYVelocity = 0;
        for (int pos = 1; pos < i; pos++) {
            // Samples with the same time as the oldest are skipped, which avoids dividing by zero.
            int duration = (int) (times[pos] - oldestTime);
            if (duration == 0) {
                continue;
            }
            float xVelocity = xPositions[pos] - oldestXVelocity;
            // Event times are in milliseconds, so units 1000 gives pixels per second.
            xVelocity = (xVelocity / duration) * units;
            // Each new estimate is averaged with the running value, so later samples weigh more:
            // estimates 4, 8 and 12 give (4+8)/2 = 6, then (6+12)/2 = 9. A running value of
            // exactly 0 counts as unset.
            accumXVelocity = accumXVelocity == 0 ? xVelocity : (accumXVelocity + xVelocity) / 2;

            float yVelocity = yPositions[pos] - oldestYVelocity;
            yVelocity = (yVelocity / duration) * units;
            accumYVelocity = accumYVelocity == 0 ? yVelocity : (accumYVelocity + yVelocity) / 2;
        }
        // computeCurrentVelocity passes Float.MAX_VALUE, so the clamps bound only at that. With
        // fewer than two samples, both velocities become 0.
        xVelocity = accumXVelocity < 0 ? clampMin(accumXVelocity, -maxVelocity)
                : clampMax(accumXVelocity, maxVelocity);
        yVelocity = accumYVelocity < 0 ? clampMin(accumYVelocity, -maxVelocity)
                : clampMax(accumYVelocity, maxVelocity);
    }

    private float clampMin(float value, float min) {
        return value > min ? value : min; // Lower bound for negative velocities.
    }

    private float clampMax(float value, float max) {
        return value < max ? value : max; // Upper bound for positive velocities.
    }

}
