/*
 * Builds today's notification from the history database. getNotificationData collects the header
 * of each event for the current date. getInboxStyle turns those headers into an expanded list with
 * an event count.
 */
package org.fenvotra.history.receivers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.models.HebrewDate;
import org.fenvotra.history.models.JewishHistoryModel;
import org.fenvotra.history.utils.notification.NotificationData;

/**
 * Class that shows Daily Notification of all events in history for this day
 */
public class DailyNotification extends TimeNotification {

    /**
     * Shared as both the notification title and the expanded view's heading.
     */
    static String title = "Today in Jewish History";

    @Override
    public NotificationCompat.InboxStyle getInboxStyle(NotificationData structure) {
        // Stays null when there are no lines, so an empty day produces no expanded style.
        NotificationCompat.InboxStyle inboxStyle = null;

        if (structure.getContentLines().size() > 0) {
            inboxStyle = new NotificationCompat.InboxStyle();
            // Counts lines, which here equal events because each event adds one header: three
            // headers give "3 events".
            String summary = structure.getContentLines().size() + " events";

            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(summary);

            for (String history : structure.getContentLines()) {
                inboxStyle.addLine(history);
            }
        }
        return inboxStyle;
    }

    @Override
    public NotificationData getNotificationData(Context context) {

        ArrayList<String> mHistoryArrayList = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            // If opening throws, db stays null, so the finally block closes only a database this
            // call actually opened.
            db = DatabaseManager.getInstance().openDatabase();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            HebrewDate hebrewDate = new HebrewDate(calendar);
            hebrewDate.executeRequest(db);
            if (hebrewDate.getHistory().size() > 0) {

                for (JewishHistoryModel.ContentItem item : hebrewDate.getHistory()) {
                    mHistoryArrayList.add(item.getHeader());
                }
            }
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        // A day without events posts nothing. With 3 events the text reads
        // "first header +2 more ...".
        if (mHistoryArrayList.isEmpty()) {
            return null;
        }
        String message = mHistoryArrayList.get(0);
        int extra = mHistoryArrayList.size() - 1;

        // The last argument is the event count, which here equals the number of headers collected.
        return new NotificationData(JewishHistoryActivity.class,
                1, message + " +" + extra + " more ...", title, mHistoryArrayList,
                mHistoryArrayList.size());
    }
}
