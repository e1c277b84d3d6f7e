/*
 * Callback with no arguments, fired when a date changes.
 */
package ru.belvonia.android.library.datepicker.interfaces;

public interface OnDateChangedListener {

    void onDateChanged();
}
