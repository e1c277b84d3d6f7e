package org.fenvotra.history.library.interfaces;

import android.view.View;

/**
 * Receives the clicks on the toolbar views that a fragment marks as its toolbar components.
 */
public interface IToolBarInterface {

    void onToolBarClick(View view);
}
