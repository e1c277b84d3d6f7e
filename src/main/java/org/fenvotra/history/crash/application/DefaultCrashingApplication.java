/*
 * Installs the CustomActivityOnCrash handler from Application.onCreate, once the superclass setup
 * has run.
 */
package org.fenvotra.history.crash.application;

import android.app.Application;

import org.fenvotra.history.crash.CustomActivityOnCrash;

public class DefaultCrashingApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

        CustomActivityOnCrash.install(this);
    }
}
