/*
 * Tests the database update path against a local HistoryServer stub fed from a JSON file.
 * Initialising the application must arm an update alarm with a six-hour interval. Firing it starts
 * GetUpdateDBService, which must add, change and remove history rows. On a second run the service
 * must ask the stub for changes from the timestamps the first run stored, and change no rows. With
 * the stub stopped, a run must leave every row unchanged and log an error. A separate check opens
 * a newly built database and reads the results of its two max-date queries.
 */
package org.fenvotra.history.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.db.DatabaseHelper;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.models.HebrewDate;
import org.fenvotra.history.models.JewishHistoryModel.ContentItem;
import org.fenvotra.history.receivers.UpdateReceiver;
import org.fenvotra.history.stubs.HistoryServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GetUpdateDBServiceTest {

    private HistoryServer mServer;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        mServer = new HistoryServer(0, Paths.get("stubs/history-server.json"));
        // The service takes its API host from this system property, set here to the stub's URL.
        System.setProperty(GetUpdateDBService.API_HOST_PROPERTY, mServer.getUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Stopping the stub and clearing the property keeps both out of later tests.
        System.clearProperty(GetUpdateDBService.API_HOST_PROPERTY);
    }

    @Test
    public void updateAlarmAppliesServerChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((ApplicationWrapper) app).init(Robolectric.buildActivity(Activity.class).setup().get());
        // 21,600,000 ms is six hours.
        assertEquals(21600000L, updateAlarm(app).interval);

        runService(app);
        // The first run adds an entry on 1 Jan 2020, renames one on 9 Sep 2015 and removes one on
        // 22 Dec 2015.
        assertTrue(headers(2020, 1, 1).contains("Thirteenth Siyum HaShas of Daf Yomi"));
        List<String> changed = headers(2015, 9, 9);
        assertTrue(changed.contains("Nehemiah completes the walls of Jerusalem"));
        assertFalse(changed.contains("Nehemiah finishes the walls of Jerusalem"));
        assertFalse(headers(2015, 12, 22).contains("Siege of Jerusalem begins"));

        String rows = dump();
        runService(app);
        // The stub records the from value of the last request per path; these must be the newest
        // history and updates times, and the rows must not change.
        assertEquals(Long.valueOf(1600000100000L), mServer.getLastFrom("/history"));
        assertEquals(Long.valueOf(1600000200000L), mServer.getLastFrom("/updates"));
        assertEquals(rows, dump());

        mServer.stop();
        runService(app);
        assertEquals(rows, dump());
        // The failed run must still stop itself, and the first log entry under the service's tag
        // must be an error.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("GetUpdateDBService").get(0).type);
    }

    @Test
    public void databaseBuiltFromTheYearlyFilesAnswersTheUpdateQueries() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "built.db", null, 2).getWritableDatabase();
        // In the new file built.db, the history max-date query must return the helper's initial
        // date and the updates query 0.
        assertEquals(DatabaseHelper.getInitialDate().getTime(), DatabaseUtils.longForQuery(db, DatabaseHelper.queryGetHistoriesMaxDate, null));
        assertEquals(0, DatabaseUtils.longForQuery(db, DatabaseHelper.queryGetUpdatesMaxDate, null));
        db.close();
    }

    /**
     * Finds the alarm whose PendingIntent targets UpdateReceiver, and fails the test if there is
     * none.
     */
    private static ScheduledAlarm updateAlarm(Application app) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (UpdateReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no update alarm");
    }

    /** Fires the update alarm and runs the service its receiver starts until it stops itself. */
    private static void runService(Application app) throws Exception {
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(updateAlarm(app));
        // Idling runs the receiver, which starts the service; Robolectric only records that start,
        // so the test builds the service from the recorded intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<GetUpdateDBService> service = Robolectric.buildService(GetUpdateDBService.class, intent).create().startCommand(0, 1);
        // Polls up to 200 times 50 ms, ten seconds in all, because the service works off the main
        // thread and ends by stopping itself.
        for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private static List<String> headers(int year, int month, int day) {
        // Takes a month from 1 to 12 and loads that day's rows through the same query the app
        // uses.
        HebrewDate date = new HebrewDate(new GregorianCalendar(year, month - 1, day));
        date.executeRequest(DatabaseManager.getInstance().openDatabase());
        DatabaseManager.getInstance().closeDatabase();
        List<String> headers = new ArrayList<>();
        for (ContentItem item : date.getHistory()) {
            headers.add(item.getHeader());
        }
        return headers;
    }

    /**
     * Dumps every row of history and updates, ordered by id, into one string, so two dumps are
     * equal only when the table contents are the same.
     */
    private static String dump() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        StringBuilder rows = new StringBuilder();
        for (String table : new String[]{"history", "updates"}) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY id", null);
            while (cursor.moveToNext()) {
                rows.append(DatabaseUtils.dumpCurrentRowToString(cursor));
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return rows.toString();
    }
}
