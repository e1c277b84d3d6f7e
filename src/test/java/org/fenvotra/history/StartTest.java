/*
 * Tests the app's start in Robolectric. The splash screen must hand over to the main activity,
 * whose day pager shows today's Hebrew date and either today's rows or the empty message. initDB
 * must also copy the bundled database into the app's databases folder. Each test first resets
 * static state as a new process has it and sets ApplicationWrapper.SPLASH_TIME to zero.
 */
package org.fenvotra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.icu.util.HebrewCalendar;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Calendar;

import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.activity.SplashActivity;
import org.fenvotra.history.db.DatabaseHelper;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.fragments.JewishHistoryFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belvonia.android.library.wheel.CalendarWrapper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, so that DatabaseManager and the database paths
        // belong to this test's data folder.
        FreshProcess.reset();
        ApplicationWrapper.SPLASH_TIME = 0;
    }

    @Test
    public void splashHandsOnToTodaysEvents() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Up to 100 tries of 100 ms for the activity the splash screen starts.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(JewishHistoryActivity.class.getName(), next.getComponent().getClassName());

        JewishHistoryActivity activity = Robolectric.buildActivity(JewishHistoryActivity.class, next).setup().get();
        JewishHistoryFragment fragment = (JewishHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        View footer = fragment.getView().findViewById(R.id.footer_text);
        // Waits up to about four seconds for the footer to become visible before reading the
        // pager.
        DayPages.waitFor(() -> footer.getVisibility() == View.VISIBLE);

        // The shown page is today's, on the Hebrew calendar, with today's rows or the empty message.
        ViewPager pager = fragment.getView().findViewById(R.id.viewpager);
        View page = DayPages.shown(pager);
        HebrewCalendar today = new HebrewCalendar();
        today.setTime(Calendar.getInstance().getTime());
        String header = DayPages.header(pager);
        // The header must contain ", day month, year (", where the month name is taken from
        // CalendarWrapper.months_heb at HebrewCalendar's zero-based month index.
        assertTrue(header, header.contains(", " + today.get(HebrewCalendar.DATE) + " "
                + CalendarWrapper.months_heb[today.get(HebrewCalendar.MONTH)] + ", " + today.get(HebrewCalendar.YEAR) + " ("));
        // HebrewCalendar's month is zero-based, so the query passes month + 1 to match the history
        // table's month column, which counts from one.
        long rows = DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().openDatabase(), "history", "day = ? AND month = ?",
                new String[]{String.valueOf(today.get(HebrewCalendar.DATE)), String.valueOf(today.get(HebrewCalendar.MONTH) + 1)});
        // Each openDatabase is paired with a closeDatabase.
        DatabaseManager.getInstance().closeDatabase();
        ListView list = page.findViewById(R.id.list);
        // If today has rows, the list must show exactly that many; if it has none, the empty
        // element must be visible.
        if (rows > 0) {
            assertEquals(rows, list.getAdapter().getCount());
        } else {
            assertEquals(View.VISIBLE, page.findViewById(R.id.emptyElement).getVisibility());
        }
    }

    @Test
    public void bundledDatabaseIsCopiedIntoAFolderThatAlreadyExists() throws Exception {
        // The starting state is checked first: the folder exists, but the helper is not
        // initialized and the file is absent, so initDB must copy into a folder that is already
        // there.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("jewishhistory.db");
        // Robolectric makes the app's databases folder before the first start.
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(DatabaseHelper.isInitialized());
        assertFalse(file.exists());
        ApplicationWrapper.getInstance().initDB();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The copied file must open as a database with user version 1.
        assertEquals(1, db.getVersion());
        db.close();
    }
}
