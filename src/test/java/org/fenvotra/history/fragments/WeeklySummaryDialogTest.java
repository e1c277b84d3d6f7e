/*
 * Tests the weekly summary dialog opened from the day view's footer. The dialog must list seven
 * days, each with its name, date and event headers. Clicking a day must dismiss it and show that
 * day in the pager, listing the same headers in the same order as the dialog did. The footer must
 * open the dialog again afterwards.
 */
package org.fenvotra.history.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.DayPages;
import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.models.JewishHistoryModel.ContentItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeeklySummaryDialogTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void pickedDayOpensInDayViewAndFooterReopens() throws Exception {
        // Friday 4 Aug 2017; the Tuesday of its week, 1 Aug, is 9 Av 5777, which has events.
        ApplicationWrapper.getInstance().getCalendar().setCalendarDate(new GregorianCalendar(2017, Calendar.AUGUST, 4, 12, 0).getTime());
        JewishHistoryActivity activity = Robolectric.buildActivity(JewishHistoryActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // The day view is the fragment hosted in container_body.
        View view = manager.findFragmentById(R.id.container_body).getView();
        View footer = view.findViewById(R.id.footer_text);
        DayPages.waitFor(() -> footer.getVisibility() == View.VISIBLE);

        ViewGroup days = openDays(footer, manager);
        // Friday 4 Aug falls in the week starting Sunday 30 July, so Sunday is index 0, Monday
        // index 1 and Tuesday 1 Aug index 2.
        assertEquals(7, days.getChildCount());
        View tuesday = days.getChildAt(2);
        assertEquals("Tue", text(tuesday, R.id.weeklysummary_day_name));
        assertEquals("Aug 1", text(tuesday, R.id.weeklysummary_day_date));
        String headers = text(tuesday, R.id.weeklysummary_day_events);
        // The day's event headers must not be empty, since 9 Av has events.
        assertTrue(headers.length() > 0);

        tuesday.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the pick the dialog fragment must be gone from the manager.
        assertNull(manager.findFragmentByTag(WeeklySummaryDialog.DIALOG_TAG));
        ListAdapter shown = null;
        ViewGroup pager = view.findViewById(R.id.viewpager);
        // The pager keeps neighbouring pages as children too, so the page is found by its subtitle
        // rather than by position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.header_subtitle).equals("Tue, 9 Av, 5777 (Aug. 1)")) {
                shown = ((ListView) page.findViewById(R.id.list)).getAdapter();
            }
        }
        assertNotNull(shown);
        // Joins the shown adapter's headers with newlines; equality with the dialog's text means
        // the same headers in the same order.
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < shown.getCount(); i++) {
            listed.append(i > 0 ? "\n" : "").append(((ContentItem) shown.getItem(i)).getHeader());
        }
        assertEquals(headers, listed.toString());

        // The footer must still open a fresh dialog after a day has been picked.
        assertEquals(7, openDays(footer, manager).getChildCount());
    }

    /**
     * Clicks the footer and idles the looper so the dialog fragment is added. It then asserts the
     * dialog is found by its tag and showing, and returns the container of its day rows.
     */
    private static ViewGroup openDays(View footer, FragmentManager manager) {
        footer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(WeeklySummaryDialog.DIALOG_TAG);
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getDialog().findViewById(R.id.weeklysummary_days);
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView, or a NullPointerException if
     * the id is missing.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
