package org.fenvotra.history.dto;

/**
 * A link of an event: its title and a path on the history site.
 */
public class Link {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
