package org.fenvotra.history.utils.notification;
// COMPILE STUB - to be replaced
import android.content.Context;
public class NotificationUtils {
    public static void sendNotification(INotificationUtils utils, NotificationData data, Context context) {}
}
