/*
 * Shows a web page in a WebView, with a circular progress bar while it loads. newInstance creates
 * the fragment and sets its URL. onCreateView shows the calendar layout and web view toolbar
 * controls, sets this fragment as their click listener and loads the URL. The URL goes into the
 * saved state bundle, and when a saved state exists its value replaces mUrl. The WebViewClient
 * hides the page and shows the progress bar from page start until page finish.
 */
package org.fenvotra.history.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import org.fenvotra.history.R;
import org.fenvotra.history.activity.BaseActivity;
import org.fenvotra.history.library.exception.ToolBarActivityException;
import org.fenvotra.history.widget.ProgressBarCircularIndeterminate;

public class WebViewFragment extends BaseFragmentJH {

    /**
     * Bundle key for the URL, used by onSaveInstanceState and onCreateView.
     */
    protected final String URL = "url";
    private WebView mWebView;
    private String mUrl;
    private ProgressBarCircularIndeterminate pbNewsLoadingBar;

    public WebViewFragment() {
        mLayoutId = R.layout.webviewfragment_layout;
    }

    /**
     * Any exception from creating the fragment or setting its URL is reported through
     * throwException with INITIALIZATION_ERROR rather than passed on as is.
     */
    public static WebViewFragment newInstance(BaseActivity activity, String tag, String url) throws ToolBarActivityException {
        WebViewFragment webViewFragment = null;

        try {
            webViewFragment = (WebViewFragment) newInstance(WebViewFragment.class, activity, tag);
            webViewFragment.setUrl(url);
        } catch (Exception e) {
            throwException(INITIALIZATION_ERROR, WebViewFragment.class.getName());
        }

        return webViewFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            mToolBar.findViewById(R.id.status_bar_calendar_layout).setVisibility(View.VISIBLE);
            mToolBar.findViewById(R.id.status_bar_calendar).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_webview).setVisibility(View.VISIBLE);

            mToolBar.findViewById(R.id.status_bar_calendar_layout).setOnClickListener(this);
            mToolBar.findViewById(R.id.status_bar_webview).setOnClickListener(this);

            pbNewsLoadingBar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.pbLoading);
            // Visible from the start. It stays visible when mUrl is null, because then no page
            // load runs to hide it.
            pbNewsLoadingBar.setVisibility(View.VISIBLE);

            // A restored URL overrides whatever setUrl stored on this instance.
            if (savedInstanceState != null) {
                mUrl = savedInstanceState.getString(URL);
            }

            setWebView(view);
        } else {
            throwException(LAYOUT_INITIALIZATION_ERROR, getClass().getName());
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(URL, mUrl);
    }

    @Override
    protected boolean isToolBarComponent(View view) {
        int id = view.getId();
        return id == R.id.status_bar_calendar_layout || id == R.id.status_bar_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(View view) {
        mWebView = (WebView) view.findViewById(R.id.wbNews);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Hidden until onPageFinished, so a partly loaded page is never shown.
        mWebView.setVisibility(View.GONE);

        mWebView.setWebViewClient(new WebViewClient() {
            // Every new page load, including link navigation inside the view, swaps the page back
            // to the progress bar.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                pbNewsLoadingBar.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                pbNewsLoadingBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        // Loading happens only here, so calling setUrl after the view is built has no visible
        // effect until the view is rebuilt.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

}
