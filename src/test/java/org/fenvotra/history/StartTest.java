package org.fenvotra.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.activity.SplashActivity;
import org.fenvotra.history.fragments.JewishHistoryFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        ApplicationWrapper.SPLASH_TIME = 0;
    }

    @Test
    public void splashHandsOnToTodaysEvents() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(JewishHistoryActivity.class.getName(), next.getComponent().getClassName());

        JewishHistoryActivity activity = Robolectric.buildActivity(JewishHistoryActivity.class, next).setup().get();
        JewishHistoryFragment fragment = (JewishHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        View footer = fragment.getView().findViewById(R.id.footer_text);
        for (int i = 0; i < 100 && footer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(footer.getVisibility() == View.VISIBLE);
    }
}
