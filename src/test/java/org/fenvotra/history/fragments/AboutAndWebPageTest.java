/*
 * Checks two pages of the main activity. The About page must show the version text and an
 * underlined feedback link that opens a VIEW intent to the feedback address, with the UTM string
 * resource appended. The web page view must load the URL it is given, show its title, and keep the
 * progress bar up until the page finishes. Its status bar then opens the same URL outside the app.
 */
package org.fenvotra.history.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.fenvotra.history.FreshProcess;
import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndWebPageTest {
    private JewishHistoryActivity mActivity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        // setup() takes the activity through create, start and resume, so each test begins on a
        // visible activity.
        mActivity = Robolectric.buildActivity(JewishHistoryActivity.class).setup().get();
    }

    @Test
    public void aboutShowsVersionAndOpensFeedback() {
        mActivity.displayView(JewishHistoryActivity.ABOUT_FRAGMENT);
        // Idling the main looper runs the pending page change before any of its views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.str_about_version) + " 25 (15)",
                ((TextView) mActivity.findViewById(R.id.about_version)).getText().toString());
        TextView feedback = mActivity.findViewById(R.id.about_feedback);
        // The underline is a bit in the paint flags, so it is tested with a mask rather than by
        // equality.
        assertTrue((feedback.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        feedback.performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        String url = next.getData().toString();
        assertTrue(url, url.startsWith("https://www.history-app.example/tools/feedback_cdo/")
                && url.endsWith(mActivity.getString(R.string.UTM)));
    }

    @Test
    public void webPageLoadsUrlAndOpensItInBrowser() {
        String url = "https://example.org/page";
        mActivity.displayView(JewishHistoryActivity.WEB_VIEW_LINK_FRAGMENT, url, "Page");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Page", ((TextView) mActivity.findViewById(R.id.header_title)).getText().toString());
        WebView webView = mActivity.findViewById(R.id.wbNews);
        View progress = mActivity.findViewById(R.id.pbLoading);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Until the page reports it has finished, the loading spinner stays visible.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Robolectric's WebView loads nothing, so the test calls the installed client's
        // onPageFinished itself to reach the loaded state.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        mActivity.findViewById(R.id.status_bar_webview).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The browser intent carries exactly the URL the page was opened with.
        assertEquals(url, next.getData().toString());
    }
}
