package org.fenvotra.history.dto;

import java.util.List;

/**
 * One history event; actual_time (ms) is when the server last changed it, 0 when not given.
 */
public class Article {
    private int id;
    private String title;
    private String text;
    private List<Link> linkInfo;
    private long actual_time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public List<Link> getLinkInfo() {
        return linkInfo;
    }

    public long getActualTime() {
        return actual_time;
    }
}
