package org.fenvotra.history.crash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.crash.exception.ApplicationException;

/**
 * Crash handler: an uncaught exception reopens JewishHistoryActivity on the error screen with the
 * stack trace, and the crashed process ends.
 */
public class CustomActivityOnCrash {
    public final static String EXTRA_STACK_TRACE = "com.progforce.android.fenvotra.EXTRA_STACK_TRACE";

    public static void install(final Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter stackTrace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stackTrace));

                Intent intent = new Intent(application, JewishHistoryActivity.class);
                intent.putExtra(EXTRA_STACK_TRACE, stackTrace.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.startActivity(intent);

                // Ends the process at once on a device, so no System.exit follows.
                Process.killProcess(Process.myPid());
            }
        });
    }

    /**
     * The text the error screen shows and copies: app version, device, Android version and the
     * stack trace held in the intent.
     */
    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ApplicationException("Can't parse mApplication version.", e);
        }
        return "App version: " + packageInfo.versionName + " (" + packageInfo.versionCode + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android version: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n\n"
                + intent.getStringExtra(EXTRA_STACK_TRACE);
    }
}
