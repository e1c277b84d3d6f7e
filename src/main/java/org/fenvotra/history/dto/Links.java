package org.fenvotra.history.dto;

import java.util.LinkedList;
import java.util.List;

/**
 * The links stored with a history row.
 */
public class Links {
    private List<Link> links = new LinkedList<Link>();

    public List<Link> getLinks() {
        return links;
    }
}
