package org.fenvotra.history.crash;
// COMPILE STUB - to be replaced
import android.app.Application;
import android.content.Context;
import android.content.Intent;
public class CustomActivityOnCrash {
    public static void install(Application application) {}
    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) { return ""; }
}
