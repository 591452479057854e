/*
 * Calendar event data filled through setters only: title, description, location and start and end
 * times.
 */
package com.huawei.inputmethod.intelligent.model.bean.schedule;

public class CalendarSchedule {
    private String title;
    private String description;
    private String location;
    /**
     * Times here are strings, while TripSchedule keeps its times as long values.
     */
    private String startTime;
    private String endTime;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
