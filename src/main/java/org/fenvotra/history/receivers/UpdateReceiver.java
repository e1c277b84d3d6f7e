/*
 * Starts GetUpdateDBService for every broadcast it receives, and turns any failure to start it
 * into an ApplicationException that keeps the original error as its cause.
 */
package org.fenvotra.history.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.fenvotra.history.crash.exception.ApplicationException;
import org.fenvotra.history.services.GetUpdateDBService;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, GetUpdateDBService.class));
        } catch (Exception error) {
            throw new ApplicationException("Error executing in UpdateReceiver.", error);
        }
    }
}
