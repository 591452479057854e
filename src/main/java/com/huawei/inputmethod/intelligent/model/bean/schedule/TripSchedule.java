/*
 * Trip data with origin, destination, title and start and end times; values go in through setters,
 * and only startTime and destination can be read back.
 */
package com.huawei.inputmethod.intelligent.model.bean.schedule;

public class TripSchedule {
    private String origin;
    private String destination;
    /**
     * Held as long values, not strings as in CalendarSchedule; 0 until set.
     */
    private long startTime;
    private long endTime;
    private String title;

    public long getStartTime() {
        return this.startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
