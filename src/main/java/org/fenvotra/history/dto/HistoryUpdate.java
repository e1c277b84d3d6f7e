/*
 * Holds a list of HistoryId entries that starts empty and that the setter replaces as a whole.
 */
package org.fenvotra.history.dto;

import java.util.LinkedList;
import java.util.List;

public class HistoryUpdate {
    private List<HistoryId> historyId = new LinkedList<HistoryId>();

    public List<HistoryId> getHistoryId() {
        return historyId;
    }

    public void setHistoryId(List<HistoryId> historyId) {
        this.historyId = historyId;
    }

}
