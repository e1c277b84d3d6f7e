package ru.belvonia.android.library.datepicker.interfaces;

import ru.belvonia.android.library.wheel.CalendarWrapper;

/**
 * Functions we expect from the controller.
 */
public interface DatePickerController {

    void tryVibrate();

    /**
     * Returned as a CalendarWrapper, so either ENG or HEB dates apply.
     */
    CalendarWrapper getSelectedDay();
}
