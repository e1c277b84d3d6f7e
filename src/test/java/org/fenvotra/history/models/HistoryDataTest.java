/*
 * Tests HistoryData's window of nine HebrewDate slots and HebrewDate's database load. The window
 * runs from the Saturday before the week, through Sunday to Saturday, to the Sunday after.
 * refreshData returns false when the new day lies inside the current Sunday-to-Saturday week.
 * Otherwise it rebuilds the window and returns true, reusing the Saturday and Sunday objects that
 * two neighbouring windows share. The test passes 0 on the first load, 1 going forward and -1
 * going back. executeRequest fills a date's history from the rows of its Hebrew day and reports
 * false when the thread is interrupted.
 */
package org.fenvotra.history.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.db.DatabaseManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryDataTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void weekWindowAndSlotReuseOnShifts() {
        // Both constructor arguments are null; the calls in this test run without them.
        HistoryData data = new HistoryData(null, null);
        // Wednesday 2 August 2017: slots run from Saturday 29 July to Sunday 6 August.
        assertTrue(data.refreshData(day(2017, 8, 2), 0));
        // getDayIndex holds the Calendar weekday of the day last passed in.
        assertEquals(Calendar.WEDNESDAY, data.getDayIndex());
        assertDay(29, data.getHebrewDates(0));
        assertDay(30, data.getHebrewDates(1));
        assertDay(5, data.getHebrewDates(7));
        assertDay(6, data.getHebrewDates(8));

        // Saturday 5 Aug is slot 7 of the current week, so the window is kept and only the day
        // index moves.
        assertFalse(data.refreshData(day(2017, 8, 5), 1));
        assertEquals(Calendar.SATURDAY, data.getDayIndex());

        HebrewDate saturday = data.getHebrewDates(7), sunday = data.getHebrewDates(8);
        // Sunday 6 Aug starts a new week: the old slots 7 and 8 become slots 0 and 1 as the same
        // objects, and the window runs from Mon 7 (slot 2) to Sun 13 (slot 8).
        assertTrue(data.refreshData(day(2017, 8, 6), 1));
        assertEquals(Calendar.SUNDAY, data.getDayIndex());
        assertSame(saturday, data.getHebrewDates(0));
        assertSame(sunday, data.getHebrewDates(1));
        assertDay(7, data.getHebrewDates(2));
        assertDay(13, data.getHebrewDates(8));

        // Saturday 5 Aug is only the leading slot of the new window, so moving back rebuilds the
        // week of 30 July. The shared Saturday and Sunday objects return to slots 7 and 8, with
        // Fri 4 in slot 6 and Sat 29 July in slot 0.
        assertTrue(data.refreshData(day(2017, 8, 5), -1));
        assertEquals(Calendar.SATURDAY, data.getDayIndex());
        assertSame(saturday, data.getHebrewDates(7));
        assertSame(sunday, data.getHebrewDates(8));
        assertDay(29, data.getHebrewDates(0));
        assertDay(4, data.getHebrewDates(6));

        // The time of day doesn't count: Saturday afternoon stays in a week first loaded one morning.
        HistoryData morning = new HistoryData(null, null);
        // Wednesday 09:00:10 and then Saturday 15:30:20 of the same week return false, so only the
        // date counts.
        assertTrue(morning.refreshData(new GregorianCalendar(2017, 7, 2, 9, 0, 10).getTime(), 0));
        assertFalse(morning.refreshData(new GregorianCalendar(2017, 7, 5, 15, 30, 20).getTime(), 0));
    }

    @Test
    public void executeRequestReadsTheRowsOfItsHebrewDay() throws Exception {
        // initDB must run before the manager can open the database.
        ApplicationWrapper.getInstance().initDB();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            HebrewDate ninthOfAv = new HebrewDate(calendar(2017, 8, 1));
            assertTrue(ninthOfAv.executeRequest(db));
            assertEquals(3, ninthOfAv.getHistory().size());
            // Index 1 is checked, so the rows' order matters.
            assertEquals("Fall of Betar", ninthOfAv.getHistory().get(1).getHeader());

            HebrewDate eighthOfAv = new HebrewDate(calendar(2017, 7, 31));
            assertTrue(eighthOfAv.executeRequest(db));
            assertTrue(eighthOfAv.getHistory().isEmpty());

            // An interrupted load reports failure, so its day is never sent.
            Thread.currentThread().interrupt();
            try {
                assertFalse(ninthOfAv.executeRequest(db));
            } finally {
                // Thread.interrupted clears the flag again, so later code on this thread does not
                // see it.
                Thread.interrupted();
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static Calendar calendar(int year, int month, int day) {
        // Takes a month from 1 to 12, so 1 is subtracted for Calendar; noon is used as the time of
        // day.
        return new GregorianCalendar(year, month - 1, day, 12, 0);
    }

    private static Date day(int year, int month, int day) {
        return calendar(year, month, day).getTime();
    }

    /**
     * Compares only the day of the month, in the default time zone.
     */
    private static void assertDay(int dayOfMonth, HebrewDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getDate());
        assertEquals(dayOfMonth, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
