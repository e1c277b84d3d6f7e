/*
 * Shared receiver for the timed summaries. On each broadcast it skips quiet hours, prepares the
 * database through the application instance, then passes the subclass's notification data and
 * itself, as the style provider, to NotificationUtils.
 */
package org.fenvotra.history.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.crash.exception.ApplicationException;
import org.fenvotra.history.utils.notification.INotificationUtils;
import org.fenvotra.history.utils.notification.NotificationUtils;

public abstract class TimeNotification extends BroadcastReceiver implements INotificationUtils {

    @Override
    public void onReceive(Context context, Intent intent) {

        Calendar calendar = Calendar.getInstance();

        // && binds tighter than ||, so the test is (Friday and hour at least 16) or Saturday.
        // Friday 15:59 still notifies, while Friday 16:00 through the end of Saturday do not.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
                && calendar.get(Calendar.HOUR_OF_DAY) >= 16
                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return;
        }

        try{
            if(ApplicationWrapper.getInstance()!=null) {
                ApplicationWrapper.getInstance().initDB();

                NotificationUtils.sendNotification(this,
                        getNotificationData(context),
                        context);
            }

        }catch (Exception error){
            throw new ApplicationException("Error executing in TimeNotification.", error);
        }
    }
}
