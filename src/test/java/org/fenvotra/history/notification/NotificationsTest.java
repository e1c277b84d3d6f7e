/*
 * Tests the daily and weekly summary notifications. The notification settings page must save the
 * daily switch and time and arm a daily alarm. Preferences must compute the next daily and weekly
 * alarm times. The receivers must post today's or the coming days' event headers, and a boot
 * broadcast must arm both alarms. The tests run on the real current clock: the posting checks
 * accept no notification during the quiet time of Friday from 16:00 and all of Saturday. The
 * helpers write straight into the history table to control which events a date has.
 */
package org.fenvotra.history.notification;

import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.icu.util.HebrewCalendar;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.preference.Preferences;
import org.fenvotra.history.receivers.DailyNotification;
import org.fenvotra.history.receivers.UpdateReceiver;
import org.fenvotra.history.receivers.WeeklyNotification;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private ApplicationWrapper mApp;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        mApp = ApplicationWrapper.getInstance();
        // The database helpers below need initDB to have run.
        mApp.initDB();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The receivers of the armed alarms, sorted. */
    private List<String> armed() {
        // Each alarm's PendingIntent is mapped back to the intent it wraps to get the receiver
        // class; sorting makes the comparison independent of the order the alarms were set.
        return alarms().stream().map(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())
                .sorted().toList();
    }

    @Test
    public void dailySwitchAndTimeAreSavedAndArmed() {
        JewishHistoryActivity activity = Robolectric.buildActivity(JewishHistoryActivity.class).setup().get();
        activity.displayView(JewishHistoryActivity.NOTIFICATION_FRAGMENT);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.dailytoggle).performClick();
        activity.findViewById(R.id.dailychoosetime).performClick();
        // Five hours on from now, wrapped at 24; for example 21 gives 2.
        int hour = (getInstance().get(HOUR_OF_DAY) + 5) % 24;
        TimePickerDialog dialog = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        // updateTime and the positive button apply the time the way a user would.
        dialog.updateTime(hour, 37);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SharedPreferences saved = mApp.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean(Preferences.PREFERENCES_DAILY_SUMMARY_CHECKED, false));
        assertEquals(37, saved.getInt(Preferences.PREFERENCE_DAILY_SUMMARY_MINUTES, 0));
        // The update alarm is armed with the app's start.
        assertEquals(List.of(DailyNotification.class.getName(), UpdateReceiver.class.getName()), armed());
        // 86,400,000 ms is one day, which picks out the daily alarm among those armed.
        ScheduledAlarm alarm = alarms().stream().filter(a -> a.interval == 86400000L).findFirst().get();
        // Apps targeting API 31+ crash on a PendingIntent without a mutability flag.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        Calendar at = getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Compared as minutes of the day, for example 14:37 as 877, so only the time of the
        // trigger is checked, not its date.
        assertEquals(hour * 60 + 37, at.get(HOUR_OF_DAY) * 60 + at.get(MINUTE));
    }

    @Test
    public void alarmTimesMoveToTheNextDueDay() {
        Calendar now = getInstance();
        Preferences preferences = mApp.getPreferences();
        preferences.setDailySummaryChecked(true);
        preferences.setWeeklySummaryChecked(true);
        // The daily time is set to the current hour and minute, a minute that has already begun.
        preferences.setDailySummaryHour(now.get(HOUR_OF_DAY));
        preferences.setDailySummaryMinutes(now.get(MINUTE));
        preferences.savePreferences();

        // This minute of today has begun, so the daily alarm is tomorrow's; the weekly one is on
        // the first Sunday to come, at the default 12:00.
        Calendar daily = preferences.getDailyAlarmTime();
        // One day back, the alarm must equal now with seconds and milliseconds set to 0, so it
        // fires at this minute tomorrow.
        daily.add(DATE, -1);
        now.set(SECOND, 0);
        now.set(MILLISECOND, 0);
        assertEquals(now.getTimeInMillis(), daily.getTimeInMillis());
        Calendar weekly = preferences.getWeeklyAlarmTime();
        // Day and hour are packed into one number; Sunday (1) at 12 gives 112.
        assertEquals(SUNDAY * 100 + 12, weekly.get(DAY_OF_WEEK) * 100 + weekly.get(HOUR_OF_DAY));
        // After now, but not after now once a week is taken off, means the first Sunday still to
        // come.
        assertTrue(weekly.after(now));
        weekly.add(DATE, -7);
        assertTrue(!weekly.after(now));

        preferences.setDailySummaryChecked(false);
        preferences.savePreferences();
        // With the daily switch off, no daily alarm time is given.
        assertNull(preferences.getDailyAlarmTime());
    }

    /** Makes the given event the only one on the Hebrew date that many days from today. */
    private static void onlyEvent(int daysAhead, String title) {
        Object[] date = noEvents(daysAhead);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Id 900000, year 0 and an empty links list; noEvents has just deleted that date's rows,
        // so this one is the only event.
        db.execSQL("INSERT INTO history (id, day, month, year, title, content, links)"
                + " VALUES (900000, ?, ?, 0, ?, '', '{\"Links\":[]}')", new Object[] {date[0], date[1], title});
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Deletes the events of the Hebrew date that many days from today; returns its day and month. */
    private static Object[] noEvents(int daysAhead) {
        Calendar day = getInstance();
        day.add(DATE, daysAhead);
        // ICU's HebrewCalendar converts the day in the default time zone; the table's month is
        // taken as ICU's MONTH plus one.
        HebrewCalendar hebrew = new HebrewCalendar();
        hebrew.setTime(day.getTime());
        Object[] date = {hebrew.get(HebrewCalendar.DAY_OF_MONTH), hebrew.get(HebrewCalendar.MONTH) + 1};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Deletes every row with that day and month, whatever its year.
        db.execSQL("DELETE FROM history WHERE day = ? AND month = ?", date);
        DatabaseManager.getInstance().closeDatabase();
        return date;
    }

    /** The posted lines and text, or null in the quiet time (nothing posted). */
    private List<String> broadcast(Class<?> receiver, int id) {
        mApp.sendBroadcast(new Intent(mApp, receiver));
        // The explicit intent goes straight to the receiver; idling lets its main-thread work
        // finish before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        Calendar now = getInstance();
        // Quiet time: any hour on Saturday, or Friday from 16:00, by the clock at this check. In
        // that time nothing may be posted.
        if (now.get(DAY_OF_WEEK) == SATURDAY || now.get(DAY_OF_WEEK) == FRIDAY && now.get(HOUR_OF_DAY) >= 16) {
            assertNull(notification);
            return null;
        }
        // Tapping the notification must open the main activity.
        assertEquals(JewishHistoryActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        List<String> lines = new ArrayList<>();
        // The result is the expanded text lines followed by the summary text.
        for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            lines.add(line.toString());
        }
        lines.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return lines;
    }

    @Test
    public void dailyPostsTodaysHeaders() {
        // Notification id 1 is the daily one and 2 the weekly one, as these tests read them.
        onlyEvent(0, "Test event");
        List<String> lines = broadcast(DailyNotification.class, 1);
        if (lines != null) {
            // One event gives its title as the only line, then the summary text with "+0 more
            // ...".
            assertEquals(List.of("Test event", "Test event +0 more ..."), lines);
        }
    }

    @Test
    public void dailyPostsNothingOnADayWithoutEvents() {
        // No quiet-time check is needed here, because nothing may be posted at any time.
        noEvents(0);
        mApp.sendBroadcast(new Intent(mApp, DailyNotification.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void weeklyPostsTheComingDays() {
        // Three days ahead falls within the coming days the weekly notification lists.
        onlyEvent(3, "Test event");
        List<String> lines = broadcast(WeeklyNotification.class, 2);
        if (lines != null) {
            // Some line must end with a space and the event title.
            assertTrue(lines.stream().anyMatch(line -> line.endsWith(" Test event")));
        }
    }

    @Test
    public void bootRearmsBothAlarms() {
        Preferences preferences = mApp.getPreferences();
        preferences.setDailySummaryChecked(true);
        preferences.setWeeklySummaryChecked(true);
        preferences.savePreferences();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // After boot, exactly the daily and weekly alarms are armed.
        assertEquals(List.of(DailyNotification.class.getName(), WeeklyNotification.class.getName()), armed());
    }
}
