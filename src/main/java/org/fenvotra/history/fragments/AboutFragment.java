/*
 * Builds the about screen: it hides the toolbar's calendar and web-view controls, fills three text
 * views from string resources with sizes taken from ApplicationWrapper constants, and shows the
 * installed package's version. The feedback line is underlined and, when tapped, asks the hosting
 * JewishHistoryActivity to display its feedback web view. The constructor stores the layout id in
 * mLayoutId before onCreateView runs. A null view from the base onCreateView ends in a
 * ToolBarActivityException.
 */
package org.fenvotra.history.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.activity.JewishHistoryActivity;
import org.fenvotra.history.crash.exception.ApplicationException;

public class AboutFragment extends BaseFragmentJH {

    public AboutFragment() {
        mLayoutId = R.layout.aboutfragment_layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return null. In that case the else branch throws instead of touching
        // the views.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // These toolbar controls stay hidden while this screen is shown. JewishHistoryFragment
            // makes the calendar pair visible again in its own onCreateView.
            mToolBar.findViewById(R.id.status_bar_calendar_layout).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_calendar).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_webview).setVisibility(View.INVISIBLE);

            TextView mAboutApp = (TextView) view.findViewById(R.id.about_app);
            // The resource text is parsed as HTML, so any markup in it is shown as styled text
            // rather than as literal tags.
            mAboutApp.setText(Html.fromHtml(getResources().getString(R.string.str_about_title)));
            mAboutApp.setTextSize(ApplicationWrapper.ABOUT_APP_NAME_TEXT_SIZE);
            TextView mAboutFeedback = (TextView) view.findViewById(R.id.about_feedback);
            mAboutFeedback.setText(Html.fromHtml(getResources().getString(R.string.str_about_feedback)));
            mAboutFeedback.setTextSize(ApplicationWrapper.ABOUT_FEEDBACK_TEXT_SIZE);
            // OR-ing the flag adds the underline and keeps the paint flags the view already has.
            mAboutFeedback.setPaintFlags(mAboutFeedback.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The cast means this fragment must be hosted by JewishHistoryActivity; any other host
            // gives a ClassCastException on tap.
            mAboutFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((JewishHistoryActivity) getActivity()).displayView(JewishHistoryActivity.WEB_VIEW_FEEDBACK_FRAGMENT);
                }
            });
            // The cast assumes the feedback view sits in a RelativeLayout. The margin is changed
            // on the existing params object.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAboutFeedback.getLayoutParams();
            params.bottomMargin = ApplicationWrapper.ABOUT_FEEDBACK_MARGIN_BOTTOM;

            TextView mAboutAuthor = (TextView) view.findViewById(R.id.about_author);
            mAboutAuthor.setTextSize(ApplicationWrapper.ABOUT_AUTHOR_TEXT_SIZE);
            String version;
            try {
                // Flags 0 ask only for the basic package data, which is enough to read versionCode
                // and versionName.
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // This gives the label, a space, the code, then the name in brackets; for example,
                // code 12 and name 1.4 give "<label> 12 (1.4)".
                version = getResources().getString(R.string.str_about_version) + " " + packageInfo.versionCode + " (" + packageInfo.versionName + ")";
            } catch (PackageManager.NameNotFoundException e) {
                // The checked lookup failure is wrapped in the app's exception, with the cause
                // kept.
                throw new ApplicationException("Can't parse mApplication version.", e);
            }
            TextView mAboutVersion = (TextView) view.findViewById(R.id.about_version);
            mAboutVersion.setText(version);
            mAboutVersion.setTextSize(ApplicationWrapper.ABOUT_VERSION_NAME_TEXT_SIZE);
        } else {
            throwException(LAYOUT_INITIALIZATION_ERROR, getClass().getName());
        }
        return view;
    }
}
