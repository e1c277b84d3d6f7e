/*
 * Builds the weekly notification by walking seven consecutive dates, starting today, through the
 * history database. Each date with events yields one line made of its day label, first header and
 * a count of the rest, while a running total counts every event. getInboxStyle lists those lines
 * and reports the total rather than the line count.
 */
package org.fenvotra.history.receivers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.models.HebrewDate;
import org.fenvotra.history.models.JewishHistoryModel;
import org.fenvotra.history.utils.notification.NotificationData;

/**
 * Class that shows Weekly Notification of all events in history for the coming seven days
 */
public class WeeklyNotification extends TimeNotification {


    /**
     * Shared as both the notification title and the expanded view's heading.
     */
    private static String title = "This week in Jewish History";

    @Override
    public NotificationCompat.InboxStyle getInboxStyle(NotificationData notificationData) {
        NotificationCompat.InboxStyle inboxStyle = null;

        if (notificationData.getContentLines().size() > 0) {
            inboxStyle = new NotificationCompat.InboxStyle();
            // Uses the event total, not the line count, because one line can stand for several
            // events: 3 events on one day and 1 on another give 2 lines but "4 events".
            String summary = notificationData.getNumberOfEvents()+ " events";

            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(summary);

            for (String history : notificationData.getContentLines()) {
                inboxStyle.addLine(history);
            }
        }
        return inboxStyle;
    }

    @Override
    public NotificationData getNotificationData(Context context) {
        ArrayList<String> mHistoryArrayList = new ArrayList<>();

        SQLiteDatabase db = null;

        int numberOfEvents = 0;

        try {
            // If opening throws, db stays null, so the finally block closes only a database this
            // call actually opened.
            db = DatabaseManager.getInstance().openDatabase();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Offset 0 is today and 6 is six days later; the calendar advances by one date at the
            // end of each pass.
            for (int day = 0; day < 7; day++) {

                HebrewDate hebrewDate = new HebrewDate(calendar);
                hebrewDate.executeRequest(db);
                ArrayList<JewishHistoryModel.ContentItem> items =  hebrewDate.getHistory();

                if(items.size() > 0){

                    numberOfEvents += items.size();
                    // The label follows the offset from today, not the calendar's weekday: offset
                    // 0 always takes the Sunday string and offset 6 the Saturday one.
                    String dayWord = "";
                    switch (day) {
                        case 0:
                            dayWord = context.getResources().getString(R.string.str_weekly_summary_sunday_short);
                            break;
                        case 1:
                            dayWord = context.getResources().getString(R.string.str_weekly_summary_monday_short);
                            break;
                        case 2:
                            dayWord = context.getResources().getString(R.string.str_weekly_summary_tuesday_short);
                            break;
                        case 3:
                            dayWord = context.getResources().getString(R.string.str_weekly_summary_wednesday_short);
                            break;
                        case 4:
                            dayWord = context.getResources().getString(R.string.str_weekly_summary_thursday_short);
                            break;
                        case 5:
                            dayWord = context.getResources().getString(R.string.str_weekly_summary_friday_short);
                            break;
                        case 6:
                            dayWord = context.getResources().getString(R.string.str_weekly_summary_saturday_short);
                            break;
                    }

                    // For example, 3 events at offset 0 give the Sunday label and the first
                    // header, followed by " 2" and the "more" string.
                    String line = dayWord + " " + items.get(0).getHeader();

                    if(items.size() > 1) {
                        line += " " + (items.size() - 1) + context.getResources().getString(R.string.str_weekly_summary_more);
                    }

                    mHistoryArrayList.add(line);
                }

                // Runs on empty days too, so the offset and the date stay in step.
                calendar.add(Calendar.DATE, 1);
            }
        }
        finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Returned even when the week is empty, with a total of 0 and no lines; getInboxStyle then
        // yields null.
        return new NotificationData(JewishHistoryActivity.class, 2,
                numberOfEvents + " historical events ...", title, mHistoryArrayList, numberOfEvents);
    }
}
