package org.fenvotra.history.dto;

import java.util.LinkedList;
import java.util.List;

/**
 * The articles of one Gregorian date, given as "yyyy-M-d".
 */
public class Articles {
    private String date;
    private List<Article> article = new LinkedList<Article>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Article> getArticle() {
        return article;
    }
}
