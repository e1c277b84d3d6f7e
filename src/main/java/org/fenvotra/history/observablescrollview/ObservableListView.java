/*
 * A plain ListView with the two constructors needed to build it in code or inflate it from XML.
 */
package org.fenvotra.history.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a day page.
 */
public class ObservableListView extends ListView {

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
