package org.fenvotra.history.dto;

/**
 * One entry of the server's update list: a history id, its action ("delete") and when it happened.
 */
public class HistoryId {
    private int id;
    private String action;
    private long actual_time;

    public int getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public long getActualTime() {
        return actual_time;
    }
}
