/*
 * Counts how often each first-choice candidate is picked, keyed by key event id and keyboard type,
 * and later hands the totals to the report manager. recordFirstChoice adds to the tally while
 * counting is armed. After setFirstChoiceArmed(false), the next record call drops the last
 * candidate instead of counting. flushCandidates reports the tally and empties it, and the
 * choiceRecorded flag is set by every record call but cleared only from outside.
 */
package com.huawei.inputmethod.intelligent.report;

import java.util.HashMap;
import java.util.Map;

public class ReportFirstChoiceRate {

    private static final Object LOCK = new Object();
    private static volatile ReportFirstChoiceRate INSTANCE = null;
    /**
     * Keys compare by id and keyboard type only. A later pick with a different mode increments the
     * existing entry, and the stored key keeps the mode it was first counted with.
     */
    private final HashMap<FirstCandidate, Integer> candidateCounts = new HashMap<>(16);
    private FirstCandidate lastCandidate;
    private boolean firstChoiceArmed = false;
    private boolean choiceRecorded = false;

    public static ReportFirstChoiceRate getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new ReportFirstChoiceRate();
                }
            }
        }
        return INSTANCE;
    }

    public boolean isChoiceRecorded() {
        return choiceRecorded;
    }

    public void setChoiceRecorded(boolean recorded) {
        choiceRecorded = recorded;
    }

    /**
     * Trace: the first call, with no last candidate, arms counting and counts 1. After
     * setFirstChoiceArmed(false), the next call only clears lastCandidate. The call after that
     * counts again, because lastCandidate is null.
     */
    public void recordFirstChoice(int keyEventId, int keyboardType, int mode) {
        choiceRecorded = true;
        if (lastCandidate != null) {
            if (firstChoiceArmed) {
                countCandidate(keyEventId, keyboardType, mode);
            } else {
                lastCandidate = null;
            }
        } else {
            firstChoiceArmed = true;
            countCandidate(keyEventId, keyboardType, mode);
        }
    }

    public void setFirstChoiceArmed(boolean armed) {
        firstChoiceArmed = armed;
    }

    public void flushCandidates() {
        if (!candidateCounts.isEmpty()) {
            for (Map.Entry<FirstCandidate, Integer> entry : candidateCounts.entrySet()) {
                int newKeyboardType = ReportUtils.toKeyboardType(entry.getKey().getKeyboardType());
                // Example: mapped keyboard type 3 with mode_normal gives 203 as the second id,
                // while an unknown mode gives -1.
                int newKeyEventId = ReportUtils.applyMode(newKeyboardType, entry.getKey().getMode());
                HwReportManager.getInstance().reportEvent(
                        entry.getKey().getKeyEventId(), newKeyEventId, entry.getValue());
            }
        }
        // Runs even when the map is empty; lastCandidate and the armed flag survive a flush.
        candidateCounts.clear();
    }

    private void countCandidate(int keyEventId, int keyboardType, int mode) {
        lastCandidate = new FirstCandidate(keyEventId, keyboardType, mode);
        // A missing entry starts at 0, so the first pick of a candidate stores 1.
        int num = candidateCounts.get(lastCandidate) == null ? 0 : candidateCounts.get(lastCandidate);
        candidateCounts.put(lastCandidate, ++num);
    }

    private class FirstCandidate {
        private int keyEventId;
        private int keyboardType;
        private int mode;

        FirstCandidate(int id, int type, int mode) {
            this.keyEventId = id;
            this.keyboardType = type;
            this.mode = mode;
        }

        int getKeyEventId() {
            return keyEventId;
        }

        int getKeyboardType() {
            return keyboardType;
        }

        int getMode() {
            return mode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Comparing getClass makes only exact FirstCandidate instances equal.
            if (obj == null || obj.getClass() != FirstCandidate.class) {
                return false;
            }
            FirstCandidate reference = (FirstCandidate) obj;
            if (this.keyEventId != reference.keyEventId) {
                return false;
            }
            return this.keyboardType == reference.keyboardType;
        }

        @Override
        public int hashCode() {
            // Leaves mode out of the hash, matching equals.
            return keyEventId * 31 + keyboardType;
        }
    }
}
