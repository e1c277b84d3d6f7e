/*
 * Shared helpers for the day-view tests: waitFor polls a condition while running the main looper's
 * queued work, and shown and header find the page the pager displays and read its subtitle.
 */
package org.fenvotra.history;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * What the day-view tests share: waiting while background loads reach the main looper, and the
 * page the day pager shows.
 */
public final class DayPages {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private DayPages() {
    }

    public static void waitFor(Condition condition) throws Exception {
        // Tries at most 200 times with 20 ms sleeps, about four seconds, idling the main looper
        // after each sleep so work posted from other threads runs.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    public static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The displayed page is the child whose left edge equals the pager's horizontal
            // scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    public static String header(ViewPager pager) {
        return ((TextView) shown(pager).findViewById(R.id.header_subtitle)).getText().toString();
    }
}
