package com.zaldatia.kkl.model;

/**
 * EventBus event carrying the time range (epoch ms) the history tabs should show.
 */
public class HistoryEvent {

    private Long startTime;
    private Long endTime;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
