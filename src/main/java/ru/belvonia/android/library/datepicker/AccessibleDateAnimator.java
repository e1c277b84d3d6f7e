/*
 * A ViewAnimator that answers window-state-change accessibility events with the stored date,
 * formatted with weekday, date and year; every other event type goes through the normal dispatch.
 */
package ru.belvonia.android.library.datepicker;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimator extends ViewAnimator {
    /**
     * Milliseconds since the epoch; zero until setDateMillis is called.
     */
    private long mDateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateMillis(long date) {
        mDateMillis = date;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().clear();
            String selectedDate = DateUtils.formatDateTime(getContext(), mDateMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            event.getText().add(selectedDate);
            // Returning true without calling super means child views add none of their own text to
            // this event.
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }
}
