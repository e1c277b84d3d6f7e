package org.fenvotra.history.dto;

import java.util.LinkedList;
import java.util.List;

/**
 * A whole yearly file or server answer: its Days in file order.
 */
public class Answer {
    private List<Days> days = new LinkedList<Days>();

    public List<Days> getDays() {
        return days;
    }
}
