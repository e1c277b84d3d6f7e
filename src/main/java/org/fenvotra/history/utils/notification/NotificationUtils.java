package org.fenvotra.history.utils.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;

/**
 * Posts the summary notifications built by the notification receivers.
 */
public class NotificationUtils {

    /**
     * Posts one notification under the data's id on the app's channel; a tap opens the data's
     * activity and dismisses the notification. A null inbox style leaves the plain title and text;
     * null data posts nothing.
     */
    public static void sendNotification(INotificationUtils utils, NotificationData data, Context context) {
        if (data == null) {
            return;
        }
        Intent intent = new Intent(context, data.getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, data.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, JewishHistoryActivity.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(data.getTitle())
                .setContentText(data.getMessage())
                .setStyle(utils.getInboxStyle(data))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(data.getId(), builder.build());
    }
}
