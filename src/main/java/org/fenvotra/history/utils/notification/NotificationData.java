package org.fenvotra.history.utils.notification;

import java.util.ArrayList;

/**
 * Content of one summary notification: the activity a tap opens, the notification id, its title
 * and text, and the inbox lines with the number of events they stand for.
 */
public class NotificationData {

    private final Class<?> mActivityClass;
    private final int mId;
    private final String mMessage;
    private final String mTitle;
    private final ArrayList<String> mContentLines;
    private final int mNumberOfEvents;

    public NotificationData(Class<?> activityClass, int id, String message, String title,
                            ArrayList<String> contentLines, int numberOfEvents) {
        mActivityClass = activityClass;
        mId = id;
        mMessage = message;
        mTitle = title;
        mContentLines = contentLines;
        mNumberOfEvents = numberOfEvents;
    }

    public Class<?> getActivityClass() {
        return mActivityClass;
    }

    public int getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<String> getContentLines() {
        return mContentLines;
    }

    public int getNumberOfEvents() {
        return mNumberOfEvents;
    }
}
