/*
 * Hosts the app's main screen. It maps numeric ids to content fragments, sends some ids to an
 * in-app browser or an external app instead, and wires the toolbar's calendar and web buttons. A
 * date picker writes the chosen day into the calendar shared through mApplication and redraws the
 * history fragment. Calendar click listeners point at the current fragment, are cleared while the
 * picker is open, and are restored by each way the picker closes. A crash stack trace in the
 * launch intent makes the error screen the home fragment until it is shown once.
 */
package org.fenvotra.history.activity;

import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.BuildConfig;
import org.fenvotra.history.R;
import org.fenvotra.history.crash.CustomActivityOnCrash;
import org.fenvotra.history.crash.exception.ApplicationException;
import org.fenvotra.history.fragments.AboutFragment;
import org.fenvotra.history.fragments.BaseFragmentJH;
import org.fenvotra.history.fragments.ErrorFragment;
import org.fenvotra.history.fragments.JewishHistoryFragment;
import org.fenvotra.history.fragments.NotificationFragment;
import org.fenvotra.history.fragments.WebViewFragment;
import org.fenvotra.history.fragments.WeeklySummaryDialog;
import org.fenvotra.history.models.JewishHistoryModel;

public class JewishHistoryActivity extends BaseActivity {

    /* Fragment ids */
    public final static int EXCEPTION_HANDLING = 6;
    /**
     * Ids passed to displayView and getFragment; they are not contiguous, and EXCEPTION_HANDLING
     * (6) forces a test crash rather than showing a screen.
     */
    public final static int JEWISH_HISTORY_TODAY_FRAGMENT = 0;
    public final static int NOTIFICATION_FRAGMENT = 1;
    public final static int WEB_VIEW_MORE_APPS_FRAGMENT = 2;
    public final static int WEB_VIEW_DONATE_FRAGMENT = 3;
    public final static int ABOUT_FRAGMENT = 4;
    public final static int WEB_VIEW_FEEDBACK_FRAGMENT = 7;
    public final static int JEWISH_HISTORY_CURRENT_FRAGMENT = 8;
    public final static int JEWISH_HISTORY_ERROR_FRAGMENT = 9;
    public final static int WEB_VIEW_LINK_FRAGMENT = 10;

    /**
     * Channel id registered in createNotificationChannel; notifications posted on API 26 and later
     * need a channel registered under the id they name.
     */
    public final static String CHANNEL_ID = "JewishHistoryNotificationChannelId";

    private DatePickerDialog mDatePickerDialog;
    /**
     * Calendar icon and its wrapper layout; both open the picker, and both lose and regain their
     * click listener together.
     */
    private View mCalendar;
    private View mCalendarLayout;

    /**
     * The history screen and the error screen both count as the main fragment, whichever id
     * produced them.
     */
    @Override
    protected boolean isMainFragment()
    {
        return ((mContent instanceof JewishHistoryFragment) || (mContent instanceof ErrorFragment));
    }

    @Override
    protected int getHomeFragmentId() {
        // A launch from the crash handler carries EXTRA_STACK_TRACE; getFragment strips it when
        // building the error screen, so later calls here return JEWISH_HISTORY_CURRENT_FRAGMENT.
        Bundle extras = getIntent().getExtras();
        if((extras != null) && extras.containsKey(CustomActivityOnCrash.EXTRA_STACK_TRACE))
            return JEWISH_HISTORY_ERROR_FRAGMENT;
        return JEWISH_HISTORY_CURRENT_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it sets mApplication, whose calendar supplies the
        // picker's starting date below.
        super.onCreate(savedInstanceState);
        final JewishHistoryActivity finalActivity = this;
        // The picker opens on the shared calendar's current date as read here; nothing in this
        // class re-reads it when the calendar later changes.
        mDatePickerDialog = new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so March arrives as 2, and they are passed to
                // the calendar unchanged.
                mApplication.getCalendar().set(year, monthOfYear, dayOfMonth);
                // Only a history fragment is redrawn and given back the click listeners; on any
                // other screen the calendar views keep the null listener set by onToolBarClick.
                if(finalActivity.mContent instanceof JewishHistoryFragment) {
                    displayView(JEWISH_HISTORY_CURRENT_FRAGMENT);
                    finalActivity.mCalendar.setOnClickListener((JewishHistoryFragment) finalActivity.mContent);
                    finalActivity.mCalendarLayout.setOnClickListener((JewishHistoryFragment) finalActivity.mContent);
                }
            }
        }, mApplication.getCalendar().getCurrentYear(), mApplication.getCalendar().getCurrentMonth(), mApplication.getCalendar().getCurrentDay());
        // The neutral button resets the shared calendar to its today values and then redraws the
        // same way as a picked date.
        mDatePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Today", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finalActivity.mApplication.getCalendar().set(finalActivity.mApplication.getCalendar().getTodayYear(), finalActivity.mApplication.getCalendar().getTodayMonth(), finalActivity.mApplication.getCalendar().getTodayDay());
                if(finalActivity.mContent instanceof JewishHistoryFragment) {
                    displayView(JEWISH_HISTORY_CURRENT_FRAGMENT);
                    finalActivity.mCalendar.setOnClickListener((JewishHistoryFragment) finalActivity.mContent);
                    finalActivity.mCalendarLayout.setOnClickListener((JewishHistoryFragment) finalActivity.mContent);
                }
            }
        });
        // Cancelling changes no date but must restore the listeners cleared before the picker
        // opened, or the calendar button would stop responding.
        mDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(finalActivity.mContent instanceof JewishHistoryFragment) {
                    finalActivity.mCalendar.setOnClickListener((JewishHistoryFragment) finalActivity.mContent);
                    finalActivity.mCalendarLayout.setOnClickListener((JewishHistoryFragment) finalActivity.mContent);
                }
            }
        });

        mTitle = (TextView)findViewById(R.id.header_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationWrapper.STATUS_BAR_TEXT_SIZE);

        // These casts require the menu and calendar layouts to sit in a RelativeLayout; the
        // margins and square icon sizes below are set in raw pixels from ApplicationWrapper
        // constants.
        RelativeLayout.LayoutParams vDrawerLayoutLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.status_bar_menu_layout).getLayoutParams();
        vDrawerLayoutLayoutParams.leftMargin = ApplicationWrapper.STATUS_BAR_LEFT_MARGIN;

        View vDrawer = findViewById(R.id.status_bar_menu);
        ViewGroup.LayoutParams vDrawerLayoutParams = vDrawer.getLayoutParams();
        vDrawerLayoutParams.width = vDrawerLayoutParams.height = ApplicationWrapper.STATUS_BAR_IMAGE_SIZE;

        mCalendar = findViewById(R.id.status_bar_calendar);
        mCalendarLayout = findViewById(R.id.status_bar_calendar_layout);
        ((RelativeLayout.LayoutParams)mCalendarLayout.getLayoutParams()).rightMargin = ApplicationWrapper.STATUS_BAR_RIGHT_MARGIN;

        ViewGroup.LayoutParams vCalendarParams = mCalendar.getLayoutParams();
        vCalendarParams.width = vCalendarParams.height = ApplicationWrapper.STATUS_BAR_IMAGE_SIZE;

        View vWebView = findViewById(R.id.status_bar_webview);
        ViewGroup.LayoutParams vWebViewParams = vWebView.getLayoutParams();
        vWebViewParams.width = vWebViewParams.height = ApplicationWrapper.STATUS_BAR_IMAGE_SIZE;
        // Runs on every creation; registering an existing channel id again does not reset settings
        // the user changed.
        createNotificationChannel();
    }

    /**
     * Registers two channels at default importance, CHANNEL_ID and a second literal id, each with
     * its own name and description resources.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // When getSystemService returns null, neither channel is registered.
            if(notificationManager != null)
                notificationManager.createNotificationChannel(channel);

            name = getString(R.string.notification_channel_name);
            description = getString(R.string.notification_channel_description);
            channel = new NotificationChannel("jewishHistoryAppChannel", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            if(notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds a new fragment for an id; unknown ids give null, and EXCEPTION_HANDLING throws
     * instead of returning.
     */
    @Override
    protected BaseFragmentJH getFragment(int position) {
        BaseFragmentJH fragment;
        switch (position) {
            // No break: the TODAY id calls the calendar's init() and falls through to build the
            // same history fragment as the CURRENT id, which leaves the set date alone.
            case JEWISH_HISTORY_TODAY_FRAGMENT:
                mApplication.getCalendar().init();
            case JEWISH_HISTORY_CURRENT_FRAGMENT:
                fragment = JewishHistoryFragment.newInstance(JewishHistoryFragment.class, this, getString(R.string.str_actionbar_jewishhistory_title));
                break;
            case NOTIFICATION_FRAGMENT:
                fragment = NotificationFragment.newInstance(NotificationFragment.class, this, getString(R.string.str_actionbar_notification_title));
                break;
            case WEB_VIEW_LINK_FRAGMENT:
                // Created without title or URL; the three-argument displayView fills both before
                // switching to it.
                fragment = WebViewFragment.newInstance(this, null, null);
                break;
            case WEB_VIEW_DONATE_FRAGMENT:
                fragment = WebViewFragment.newInstance(this, getString(R.string.str_actionbar_webview_donate_title), "https://m-history-app.hosting.example/tools/donate/donate_cdo/aid/161548/sc/History_Android");
                break;
            case WEB_VIEW_MORE_APPS_FRAGMENT:
                fragment = WebViewFragment.newInstance(this, getString(R.string.str_actionbar_webview_more_apps_title), "http://m.history-app.example/apps?sc=a555");
                break;
            case ABOUT_FRAGMENT:
                fragment = AboutFragment.newInstance(AboutFragment.class, this, getString(R.string.str_actionbar_about_title));
                break;
            case WEB_VIEW_FEEDBACK_FRAGMENT:
                fragment = WebViewFragment.newInstance(this, getString(R.string.str_actionbar_webview_feedback_title), "http://m.history-app.example/tools/feedback_cdo/subject/Jewish+History+Android+Feedback");
                break;
            // Throws on purpose so the crash handling path can be exercised.
            case EXCEPTION_HANDLING:
                throw new ApplicationException("Error: testing exception handling");
            case JEWISH_HISTORY_ERROR_FRAGMENT:
                fragment = ErrorFragment.newInstance(this, CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()), getString(R.string.str_actionbar_error_title));
                // The extra is removed after the details are read, so getHomeFragmentId stops
                // choosing the error screen.
                getIntent().removeExtra(CustomActivityOnCrash.EXTRA_STACK_TRACE);
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Donate and feedback open a page under the app's website in a modal browser, more apps opens
     * a store page in an external app, and every other id goes to super.displayView.
     */
    @Override
    public void displayView(int position) {
        // An empty path marks ids the parent should display.
        String webFenvotraURL = "";
        // Donate uses a fixed path; feedback embeds the build version, so version name 2.1 with
        // code 15 gives "...ver. 2.1 (15) Feedback".
        if(position == WEB_VIEW_DONATE_FRAGMENT)
            webFenvotraURL = "tools/donate/donate_cdo/aid/161548/sc/Jewish History_Android/jewish/" + "Donate.htm";
        else if(position == WEB_VIEW_FEEDBACK_FRAGMENT)
            webFenvotraURL = String.format("tools/feedback_cdo/subject/Jewish History Android ver. %s (%s) Feedback", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
        else if(position == WEB_VIEW_MORE_APPS_FRAGMENT) {
            // More apps leaves the app through an ACTION_VIEW intent and returns early, so nothing
            // below runs for it.
            Intent viewIntent = new
                    Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher+Apps"));
            startActivity(viewIntent);
            return;
        }

        // The relative path is appended to the site's base address before opening.
        if(webFenvotraURL.equals(""))
            super.displayView(position);
        else
            JewishHistoryModel.openInModalBrowserWithContext(this, "https://www.history-app.example/" + webFenvotraURL);
    }

    /**
     * Builds the fragment through getFragment, bypassing the interception in displayView(int), and
     * sets URL and title only when it is a WebViewFragment; for other fragments both arguments are
     * ignored.
     */
    public void displayView(int position, String url, String title) {
        BaseFragmentJH fragment = getFragment(position);
        if (fragment instanceof WebViewFragment) {
            WebViewFragment webViewFragment = (WebViewFragment) fragment;
            webViewFragment.setUrl(url);
            fragment.setTitleText(title);
        }

        switchView(fragment);
    }

    @Override
    public void onToolBarClick(View view) {
        // Either calendar view opens the picker; listeners are cleared first and restored by the
        // picker's set, Today and cancel handlers.
        if(view.getId() == R.id.status_bar_calendar_layout || view.getId() == R.id.status_bar_calendar) {
            mCalendar.setOnClickListener(null);
            mCalendarLayout.setOnClickListener(null);
            mDatePickerDialog.show();
        } else if (view.getId() == R.id.status_bar_webview) {
            // The web button opens the shown page's URL in another app and does nothing unless a
            // WebViewFragment is showing.
            if(mContent instanceof WebViewFragment) {
                WebViewFragment fragment = (WebViewFragment) mContent;
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(fragment.getUrl()));
                startActivity(webIntent);
            }
        } else
            super.onToolBarClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The weekly summary dialog is removed so it is not restored with the activity; this must
        // precede super.onSaveInstanceState, since committing after state is saved throws
        // IllegalStateException. Any exception is printed and ignored.
        Fragment weeklySummaryDialog = getSupportFragmentManager().findFragmentByTag(WeeklySummaryDialog.DIALOG_TAG);
        if(weeklySummaryDialog != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(weeklySummaryDialog).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * These ids tell the parent where this layout's drawer, container, menu, toolbar and title
     * views are.
     */
    @Override
    protected int getNavigationDrawerId() {
        return R.id.fragment_navigation_drawer;
    }

    @Override
    protected int getContainerId() {
        return R.id.container_body;
    }

    @Override
    protected int getDrawerLayoutId() {
        return R.id.drawer_layout;
    }

    @Override
    protected int getMenuId() {
        return R.id.status_bar_menu;
    }

    @Override
    protected int getMenuLayoutId() {
        return R.id.status_bar_menu_layout;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getTitleId() {
        return R.id.header_title;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.jewishhistoryactivity_layout;
    }
}
