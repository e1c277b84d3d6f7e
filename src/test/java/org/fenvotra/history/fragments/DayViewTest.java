/*
 * Tests the day pager of the main activity. Each test first sets the date on the application's
 * calendar and only then builds the activity, because the pages are built from that date. One test
 * swipes from 8 Av 5777, which has no events, to 9 Av. There it checks the three entries, that
 * opening a row collapses the one open before, and the link and share intents. Another adds thirty
 * rows so the list must recycle its row views, and checks that every visible row shows its own
 * entry. A third recreates the activity and expects the same day and footer back.
 */
package org.fenvotra.history.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.fenvotra.history.DayPages.header;
import static org.fenvotra.history.DayPages.shown;
import static org.fenvotra.history.DayPages.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.GregorianCalendar;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.db.DatabaseManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DayViewTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void swipeToNextDayThenExpandOpenAndShare() throws Exception {
        // Monday 31 July 2017 is 8 Av, with no events; the next day, 9 Av, has three.
        ApplicationWrapper.getInstance().getCalendar().setCalendarDate(new GregorianCalendar(2017, 6, 31, 10, 0).getTime());
        JewishHistoryActivity activity = Robolectric.buildActivity(JewishHistoryActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View footer = activity.findViewById(R.id.footer_text);
        // The footer becoming visible is used as the sign that the first page has loaded; waitFor
        // repeats the check until it holds.
        waitFor(() -> footer.getVisibility() == View.VISIBLE);
        assertTrue(header(pager).startsWith("Mon, 8 Av, 5777"));
        // With no events on 8 Av, the page shows its empty view instead of rows.
        assertEquals(View.VISIBLE, shown(pager).findViewById(R.id.emptyElement).getVisibility());

        // Dragging left by 60% of the pager width goes past the halfway point, so the pager
        // settles on the next page when the drag ends.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        waitFor(() -> {
            // Each poll moves Robolectric's clock on 50 ms and calls computeScroll, so the settle
            // animation advances until page 1 is current and shows Tuesday 9 Av.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            pager.computeScroll();
            return pager.getCurrentItem() == 1 && header(pager).startsWith("Tue, 9 Av");
        });
        ListView list = shown(pager).findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Destruction of the First and Second Temples", ((TextView) first.findViewById(R.id.headertext)).getText().toString());
        // Rows start collapsed; the child part holds the entry's text and links.
        assertEquals(View.GONE, first.findViewById(R.id.child).getVisibility());

        // A header expands its row and collapses the one open before.
        first.findViewById(R.id.headerlayout).performClick();
        second.findViewById(R.id.headerlayout).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.child).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.child).getVisibility());

        ((LinearLayout) first.findViewById(R.id.linksLayout)).getChildAt(0).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.history-portal.example/holidays/tisha-bav" + activity.getString(R.string.UTM), link.getDataString());

        second.findViewById(R.id.shareimage).performClick();
        // Sharing goes through a chooser; the ACTION_SEND intent itself is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with a fixed prefix and the Hebrew date, then holds the second
        // entry, "Fall of Betar".
        assertTrue(text, text.startsWith("Today in Jewish History: 9 Av, 5777 - ") && text.contains("Fall of Betar"));
        // The area around the icon shares the same entry.
        second.findViewById(R.id.sharelayout).performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scrolledRowsShowTheirOwnEntries() throws Exception {
        // 8 Av 5777 (Monday 31 July 2017) gets more entries than the screen holds.
        ApplicationWrapper.getInstance().initDB();
        // The rows are inserted before the activity is built, so the day's query already sees
        // them.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (int i = 0; i < 30; i++) {
            ContentValues row = new ContentValues();
            // Ids 90000 to 90029, each row with a title, a text and exactly one link in the JSON
            // links field; day 8, month 12, year 5777 is the date named above.
            row.put("id", 90000 + i);
            row.put("day", 8);
            row.put("month", 12);
            row.put("year", 5777);
            row.put("title", "Entry " + i);
            row.put("content", "Text " + i);
            row.put("links", "{\"Links\":[{\"title\":\"Link " + i + "\",\"url\":\"/" + i + "\"}]}");
            db.insert("history", null, row);
        }
        // Paired with the openDatabase call above.
        DatabaseManager.getInstance().closeDatabase();
        ApplicationWrapper.getInstance().getCalendar().setCalendarDate(new GregorianCalendar(2017, 6, 31, 10, 0).getTime());
        JewishHistoryActivity activity = Robolectric.buildActivity(JewishHistoryActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Waits until the list has laid out at least one row.
        waitFor(() -> ((ListView) shown(pager).findViewById(R.id.list)).getChildCount() > 0);
        ListView list = shown(pager).findViewById(R.id.list);
        // Scrolling by a full list height moves the first visible position past 0, so the rows now
        // on screen reuse views first made for earlier entries.
        list.scrollListBy(list.getHeight());
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Adapter position minus header views gives the entry index; for example, first
            // visible position 7 with one header view maps child 0 to "Entry 6".
            int entry = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
            assertEquals("Entry " + entry, ((TextView) row.findViewById(R.id.headertext)).getText().toString());
            assertEquals("Text " + entry, ((TextView) row.findViewById(R.id.text_1)).getText().toString());
            // Exactly one link per row, so links left over from a row's earlier entry would fail
            // here.
            assertEquals(1, ((LinearLayout) row.findViewById(R.id.linksLayout)).getChildCount());
        }
    }

    @Test
    public void recreatedActivityShowsThePickedDayAgain() throws Exception {
        // Sunday 20 December 2026 is 10 Tevet 5787.
        ApplicationWrapper.getInstance().getCalendar().setCalendarDate(new GregorianCalendar(2026, 11, 20, 10, 0).getTime());
        // The controller is kept so the same activity can be recreated below.
        ActivityController<JewishHistoryActivity> controller = Robolectric.buildActivity(JewishHistoryActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.footer_text).getVisibility() == View.VISIBLE);

        // recreate destroys the activity and builds a new one from its saved state. The footer is
        // therefore looked up again from the new activity.
        controller.recreate();
        TextView footer = controller.get().findViewById(R.id.footer_text);
        waitFor(() -> footer.getVisibility() == View.VISIBLE);
        assertEquals("Weekly summary", footer.getText().toString());
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        // The header holds the Hebrew date followed by the Gregorian date in parentheses.
        assertEquals("Sun, 10 Tevet, 5787 (Dec. 20)", header(pager));
        ListView list = shown(pager).findViewById(R.id.list);
        assertEquals("Siege of Jerusalem begins", ((TextView) list.getChildAt(0).findViewById(R.id.headertext)).getText().toString());
    }
}
