/*
 * Carries six int positions in one object: old and new selection start and end, plus the start and
 * end of the candidates span. Each field is 0 until its setter runs, and toString prints all six
 * on one line.
 */
package com.huawei.inputmethod.intelligent.model.bean;

/**
 * @Description：更新框选的参数
 *
 */
public class UpdateSelectionArgs {
    private int oldSelStart;
    private int oldSelEnd;
    private int newSelEnd;//光标新位置
    private int newSelStart;
    /**
     * Like the other fields this defaults to 0, so an object whose candidate setters were never
     * called reports a span of 0 to 0.
     */
    private int candidatesEnd;
    private int candidatesStart;

    public int getCandidatesEnd() {
        return candidatesEnd;
    }

    public int getCandidatesStart() {
        return candidatesStart;
    }

    public int getNewSelEnd() {
        return newSelEnd;
    }

    public int getNewSelStart() {
        return newSelStart;
    }

    public int getOldSelEnd() {
        return oldSelEnd;
    }

    public int getOldSelStart() {
        return oldSelStart;
    }

    @Override
    public String toString() {
        // Prints start before end for each pair, which differs from the field declaration order;
        // for example an old selection of 2 to 5 prints as oldSelStart=2, oldSelEnd=5.
        return "UpdateSelectionArgs{" +
                "oldSelStart=" + oldSelStart +
                ", oldSelEnd=" + oldSelEnd +
                ", newSelStart=" + newSelStart +
                ", newSelEnd=" + newSelEnd +
                ", candidatesStart=" + candidatesStart +
                ", candidatesEnd=" + candidatesEnd +
                '}';
    }

    public void setCandidatesEnd(int candidatesEnd) {
        this.candidatesEnd = candidatesEnd;
    }

    public void setCandidatesStart(int candidatesStart) {
        this.candidatesStart = candidatesStart;
    }

    public void setNewSelEnd(int newSelEnd) {
        this.newSelEnd = newSelEnd;
    }

    public void setNewSelStart(int newSelStart) {
        this.newSelStart = newSelStart;
    }

    public void setOldSelEnd(int oldSelEnd) {
        this.oldSelEnd = oldSelEnd;
    }

    public void setOldSelStart(int oldSelStart) {
        this.oldSelStart = oldSelStart;
    }
}
