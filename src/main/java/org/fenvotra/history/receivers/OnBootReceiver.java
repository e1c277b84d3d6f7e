/*
 * Recreates the daily and weekly alarms through the application instance whenever it receives a
 * broadcast. It does nothing when that instance is not available. Any failure is rethrown wrapped
 * in ApplicationException.
 */
package org.fenvotra.history.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.crash.exception.ApplicationException;

public class OnBootReceiver extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {
        try {
            ApplicationWrapper instance = ApplicationWrapper.getInstance();
            if (instance != null) {
                instance.setDailyAlarm();
                instance.setWeeklyAlarm();
            }
        } catch (Exception error) {
            throw new ApplicationException("Error executing in OnBootReceiver.", error);
        }
    }
}
