/*
 * Drives the crash path end to end under Robolectric. An exception handed to the default
 * uncaught-exception handler must relaunch the main activity in a new, cleared task and kill the
 * process. The relaunched activity must show the error fragment, whose details dialog shows the
 * exception and can be copied to the clipboard. Its restart button must bring back the main page,
 * and pressing back from another page must also return there.
 */
package org.fenvotra.history.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.fragments.ErrorFragment;
import org.fenvotra.history.fragments.JewishHistoryFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void crashReopensOnErrorScreenWithDetails() {
        Application app = RuntimeEnvironment.getApplication();
        // Calls whatever handler is installed as the default one, so the test depends on the app
        // installing its crash handler at startup.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(JewishHistoryActivity.class.getName(), next.getComponent().getClassName());
        // Masking with both flags checks that NEW_TASK and CLEAR_TASK are set, while any other
        // flags the handler adds are ignored.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The activity is built from the captured intent, so whatever the crash handler put in it
        // reaches the error screen.
        JewishHistoryActivity activity = Robolectric.buildActivity(JewishHistoryActivity.class, next).setup().get();
        ErrorFragment error = (ErrorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        error.getView().findViewById(R.id.errormoreinfobutton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Passing the text as the assertion message prints the whole dialog text if either the
        // exception line or the fixed "15 (25)" text is missing.
        assertTrue(shown, shown.contains("IllegalStateException: boom") && shown.contains("15 (25)"));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The copy and the toast run from the button click; idling the main looper lets any posted
        // work finish before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.str_error_activity_details_copied), ShadowToast.getTextOfLatestToast());

        // Restart must replace the error fragment in container_body with the main history
        // fragment.
        error.getView().findViewById(R.id.errorrestartbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof JewishHistoryFragment);
        // Opening About and then going back must land on the main fragment again, not on the error
        // screen.
        activity.displayView(JewishHistoryActivity.ABOUT_FRAGMENT);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof JewishHistoryFragment);
    }
}
