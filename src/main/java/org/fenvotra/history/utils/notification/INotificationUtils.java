/*
 * Declares how to build notification data from a context, and an inbox-style notification layout
 * from that data.
 */
package org.fenvotra.history.utils.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public interface INotificationUtils {

    public NotificationCompat.InboxStyle getInboxStyle(NotificationData note) ;
    public NotificationData getNotificationData(Context context);

}
