/*
 * Drives the main activity's toolbar and navigation drawer. The calendar button's date picker can
 * set a date, go back to today, or be cancelled, and each result is read from the day pager's
 * header. Each drawer row either shows its fragment or starts a view intent. Every test begins
 * from reset static state and a fully set-up activity. The helpers click views, idle the main
 * looper so posted work runs, and read the shown fragment, the title and the day header.
 */
package org.fenvotra.history.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.DayPages;
import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.R;
import org.fenvotra.history.fragments.AboutFragment;
import org.fenvotra.history.fragments.JewishHistoryFragment;
import org.fenvotra.history.fragments.NotificationFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ToolbarAndMenuTest {
    private JewishHistoryActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the activity is built, so that the database state belongs to
        // this test.
        FreshProcess.reset();
        mActivity = Robolectric.buildActivity(JewishHistoryActivity.class).setup().get();
    }

    @Test
    public void calendarPicksDateTodayAndCancel() {
        DatePickerDialog picker = openPicker();
        picker.updateDate(2017, Calendar.AUGUST, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 1 August 2017 must show as Tuesday, 9 Av 5777, followed by the Gregorian month and day
        // in brackets.
        assertTrue(shownHeader().startsWith("Tue, 9 Av, 5777 (Aug. 1)"));

        // The neutral button brings the shared calendar back to today, and both the stored date
        // and the header's Gregorian day are checked.
        openPicker().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Calendar today = Calendar.getInstance();
        // Only the day of the year is compared, not the year.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), calendarDay(ApplicationWrapper.getInstance().getCalendar().getCalendarDate()));
        assertTrue(shownHeader(), shownHeader().endsWith(" " + today.get(Calendar.DAY_OF_MONTH) + ")"));

        // Cancelling keeps the date, and the calendar button opens the picker again.
        picker = openPicker();
        // Cancelling closes the dialog and leaves the date as it was, so the header still ends
        // with today's day.
        picker.cancel();
        idle();
        assertFalse(picker.isShowing());
        assertTrue(openPicker().isShowing());
        assertTrue(shownHeader().endsWith(" " + today.get(Calendar.DAY_OF_MONTH) + ")"));
    }

    @Test
    public void menuItemsShowTheirPagesAndBackGoesHome() {
        // Month 7 is August, counted from zero; moving the date away from today lets the later
        // pick(0) show that going home resets it.
        ApplicationWrapper.getInstance().getCalendar().setCalendarDate(new GregorianCalendar(2017, 7, 1).getTime());
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        mActivity.findViewById(R.id.status_bar_menu).performClick();
        // Without running the slide to its end, the drawer would not yet report itself open.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Row 1 shows Notifications, and back returns to the day view.
        pick(1);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(content() instanceof NotificationFragment);
        assertEquals("Notifications", title());
        mActivity.onBackPressed();
        idle();
        assertTrue(content() instanceof JewishHistoryFragment);

        // Row 4 shows About.
        pick(4);
        assertTrue(content() instanceof AboutFragment);
        assertEquals("About", title());

        pick(2);
        // Row 2 starts an intent whose data is the publisher's store page.
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher+Apps",
                shadowOf(mActivity).getNextStartedActivity().getDataString());
        pick(3);
        Intent donate = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertTrue(donate.getDataString().startsWith("https://www.history-app.example/tools/donate/"));
        // The link rows start intents but leave the shown fragment unchanged.
        assertTrue(content() instanceof AboutFragment);

        // Row 0 returns to the day view and sets the calendar back to today.
        pick(0);
        assertTrue(content() instanceof JewishHistoryFragment);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), calendarDay(ApplicationWrapper.getInstance().getCalendar().getCalendarDate()));
    }

    private DatePickerDialog openPicker() {
        mActivity.findViewById(R.id.status_bar_calendar).performClick();
        // The picker is taken as the latest dialog that Robolectric recorded.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(int position) {
        ListView list = mActivity.findViewById(R.id.drawerList);
        // The laid-out row view is passed, with position used as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private Fragment content() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.header_title)).getText().toString();
    }

    private String shownHeader() {
        // Works only while the shown fragment holds the day pager.
        return DayPages.header(content().getView().findViewById(R.id.viewpager));
    }

    /**
     * Uses the default time zone, and the result is a day of the year with the year dropped.
     */
    private static int calendarDay(java.util.Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** Lets the drawer's slide run to its end. */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 50 ms move the clock on by two seconds, computing the drawer's scroll and
        // idling the looper at each step.
        for (int i = 0; i < 40; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            drawer.computeScroll();
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
