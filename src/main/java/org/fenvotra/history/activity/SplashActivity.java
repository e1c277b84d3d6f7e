/*
 * Shows a splash layout while a background thread initialises the application's database and
 * state, then opens the main activity and finishes itself.
 */
package org.fenvotra.history.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.crash.exception.ApplicationException;

public class SplashActivity extends AppCompatActivity {
    protected ApplicationWrapper mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        mApplication = ApplicationWrapper.getInstance();
        // Initialisation runs off the main thread, and startActivity and finish are called from
        // this thread as well.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long currentTime = System.currentTimeMillis();
                    mApplication.initDB();
                    mApplication.init(SplashActivity.this);
                    long timeElapsed = System.currentTimeMillis() - currentTime;
                    // The sleep keeps the splash up for at least SPLASH_TIME: if it is 2000 ms and
                    // setup took 600 ms, the thread sleeps 1400 ms; an interrupted sleep just ends
                    // early.
                    if(timeElapsed < ApplicationWrapper.SPLASH_TIME) {
                        try {
                            Thread.sleep(ApplicationWrapper.SPLASH_TIME - timeElapsed);
                        } catch (InterruptedException ex) { }
                    }
                    startActivity(new Intent(SplashActivity.this, JewishHistoryActivity.class));
                    finish();
                } catch (Exception e) {
                    finish();
                    throw new ApplicationException(e);
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mApplication = ApplicationWrapper.getInstance();
    }

}
