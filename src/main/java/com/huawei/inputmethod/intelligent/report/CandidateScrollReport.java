package com.huawei.inputmethod.intelligent.report;

/**
 * Candidate scroll report manager
 */
public class CandidateScrollReport {
    private static final Object lock = new Object();
    /**
     * Volatile so the double-checked lock in getInstance() publishes a fully built object.
     */
    private static volatile CandidateScrollReport instance;
    private int candidateScrollRightCount = 0;
    private int candidateScrollLeftCount = 0;

    /**
     * "During" counters cover the current gesture and are folded into the candidate totals by
     * checkLastScroll().
     */
    private int guestureScrollRightCountDuring = 0;
    private int guestureScrollLeftCountDuring = 0;
    private int guestureFlingRightCountDuring = 0;
    private int guestureFlingLeftCountDuring = 0;

    // net direction of the current scroll: positive after a right scroll, negative after a left one
    private int scrollDirection = 0;

    /**
     * Single Instance
     * @return Instance
     */
    public static CandidateScrollReport getInstance() {
        // Double-checked locking: only the first callers take the lock.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CandidateScrollReport();
                }
            }
        }
        return instance;
    }

    /**
     * clear the event of standby
     */
    public void clearStandbyEvents() {
        // Leaves the fling counters alone; only reset() clears those.
        scrollDirection = 0;
        guestureScrollRightCountDuring = 0;
        guestureScrollLeftCountDuring = 0;
    }

    /**
     * check the last operation finger
     */
    public void checkLastScroll() {
        // The gesture counts as one scroll in whichever direction had more scroll events; a tie
        // counts for neither.
        int checkResult = guestureScrollRightCountDuring - guestureScrollLeftCountDuring;
        if (checkResult > 0) {
            candidateScrollRightCount++;
        } else if (checkResult < 0) {
            candidateScrollLeftCount++;
        }
    }

    /**
     * Reset report
     */
    public void reset() {
        candidateScrollRightCount = 0;
        candidateScrollLeftCount = 0;
        guestureScrollRightCountDuring = 0;
        guestureScrollLeftCountDuring = 0;
        guestureFlingRightCountDuring = 0;
        guestureFlingLeftCountDuring = 0;
    }

    /**
     * Records a scroll gesture
     * @param distanceX float
     */
    public void onScroll(float distanceX) {
        // A positive distanceX counts as a right swipe.
        boolean isSwipeRight = distanceX > 0;
        // Repeated scroll events in the direction already recorded are ignored, so one drag counts
        // once; only a reversal counts again.
        if ((isSwipeRight && scrollDirection > 0) || (!isSwipeRight && scrollDirection < 0)) {
            return;
        }

        if (isSwipeRight) {
            guestureScrollRightCountDuring++;
            scrollDirection += 1;
        } else {
            guestureScrollLeftCountDuring += 1;
            scrollDirection -= 1;
        }
    }

    /**
     * Records a fling gesture
     * @param velocityX float
     */
    public void onFling(float velocityX) {
        // Here a negative velocityX counts as a right swipe, the opposite sign from onScroll().
        boolean isSwipeRight = velocityX < 0;
        if (isSwipeRight) {
            guestureFlingRightCountDuring += 1;
            // A fling also produced scroll events, so one scroll is taken back to avoid counting
            // it twice.
            guestureScrollRightCountDuring--;
        } else {
            guestureFlingLeftCountDuring += 1;
            guestureScrollLeftCountDuring--;
        }
    }

    /**
     * Report data
     * @param isDuring boolean
     * @return data
     */
    public GestureEventCount getReportData(boolean isDuring) {
        // The same counters go to the left/right fields when isDuring is true, and to top/bottom
        // otherwise.
        GestureEventCount gestureEventCount = new GestureEventCount();
        if (isDuring) {
            // Right counts go into the left fields and left counts into the right fields.
            gestureEventCount.setLeftScroll(candidateScrollRightCount);
            gestureEventCount.setRightScroll(candidateScrollLeftCount);
            gestureEventCount.setLeftFling(guestureFlingRightCountDuring);
            gestureEventCount.setRightFling(guestureFlingLeftCountDuring);
        } else {
            gestureEventCount.setTopScroll(candidateScrollRightCount);
            gestureEventCount.setBottomScroll(candidateScrollLeftCount);
            gestureEventCount.setTopFling(guestureFlingRightCountDuring);
            gestureEventCount.setBottomFling(guestureFlingLeftCountDuring);
        }
        // Reading the data clears all counters, so each call reports only what happened since the
        // last one.
        reset();
        return gestureEventCount;
    }

    /**
     * return Gesture event when reportings
     */
    public static class GestureEventCount {
        private int leftScroll = 0;
        private int rightScroll = 0;
        private int leftFling = 0;
        private int rightFling = 0;

        private int topScroll = 0;
        private int bottomScroll = 0;
        private int topFling = 0;
        private int bottomFling = 0;

        /**
         * get down flick event count
         *
         * @return down flick event count
         */
        public int getBottomFling() {
            return bottomFling;
        }

        /**
         * get down scroll event count
         *
         * @return down scroll event count
         */
        public int getBottomScroll() {
            return bottomScroll;
        }

        /**
         * get left flick event count
         *
         * @return left flick event count
         */
        public int getLeftFling() {
            return leftFling;
        }

        /**
         * get left scroll event count
         *
         * @return left scroll event count
         */
        public int getLeftScroll() {
            return leftScroll;
        }

        /**
         * get right flick event count
         *
         * @return right flick event count
         */
        public int getRightFling() {
            return rightFling;
        }

        /**
         * get right scroll event count
         *
         * @return right scroll event count
         */
        public int getRightScroll() {
            return rightScroll;
        }

        /**
         * get up flick event count
         *
         * @return up flick event count
         */
        public int getTopFling() {
            return topFling;
        }

        /**
         * get up scroll event count
         *
         * @return up scroll event count
         */
        public int getTopScroll() {
            return topScroll;
        }

        /**
         * set down flick event count
         *
         * @param value down flick event count
         */
        public void setBottomFling(int value) {
            bottomFling = value;
        }

        /**
         * set down scroll event count
         *
         * @param value down scroll event count
         */
        public void setBottomScroll(int value) {
            bottomScroll = value;
        }

        /**
         * set left flick event count
         *
         * @param value left flick event count
         */
        public void setLeftFling(int value) {
            leftFling = value;
        }

        /**
         * set left scroll event count
         *
         * @param value left scroll event count
         */
        public void setLeftScroll(int value) {
            leftScroll = value;
        }

        /**
         * set right flick event count
         *
         * @param value right flick event count
         */
        public void setRightFling(int value) {
            rightFling = value;
        }

        /**
         * set right scroll event count
         *
         * @param value right scroll event count
         */
        public void setRightScroll(int value) {
            rightScroll = value;
        }

        /**
         * set up flick event count
         *
         * @param value up flick event count
         */
        public void setTopFling(int value) {
            topFling = value;
        }

        /**
         * set up scroll event count
         *
         * @param value up scroll event count
         */
        public void setTopScroll(int value) {
            topScroll = value;
        }
    }
}
