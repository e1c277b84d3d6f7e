package org.fenvotra.history.dto;

import java.util.LinkedList;
import java.util.List;

/**
 * The articles of an answer grouped by date.
 */
public class Days {
    private List<Articles> articles = new LinkedList<Articles>();

    public List<Articles> getArticles() {
        return articles;
    }
}
