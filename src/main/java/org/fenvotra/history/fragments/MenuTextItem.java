package org.fenvotra.history.fragments;

/**
 * One drawer menu entry; the list shows its title.
 */
public class MenuTextItem {
    private final String mTitle;

    public MenuTextItem(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
