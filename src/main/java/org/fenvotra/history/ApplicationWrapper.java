/*
 * Application subclass that holds process-wide state: a static reference to itself set in
 * onCreate, the Preferences object, an English-locale calendar, and screen-derived layout sizes.
 * Before onCreate runs, attachBaseContext asks Google Play services to update the security
 * provider. An activity must call init once display metrics are available. The first call
 * schedules the daily, weekly and update alarms, then fills the public static size fields by
 * scaling screen width, screen height or action bar height by float ratios read from dimension
 * resources. All alarm scheduling and cancelling goes through setAlarm.
 */
package org.fenvotra.history;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.fenvotra.history.crash.application.DefaultCrashingApplication;
import org.fenvotra.history.db.DatabaseHelper;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.preference.Preferences;
import org.fenvotra.history.receivers.DailyNotification;
import org.fenvotra.history.receivers.UpdateReceiver;
import org.fenvotra.history.receivers.WeeklyNotification;

import ru.belvonia.android.library.wheel.CalendarWrapper;

public class ApplicationWrapper extends DefaultCrashingApplication {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application object is
     * created.
     */
    private static ApplicationWrapper singleton;

    public static ApplicationWrapper getInstance() {
        return singleton;

    }

    /**
     * These sizes stay zero until init runs. They come from the display of the first activity
     * passed to init and are not recomputed by later calls.
     */
    public static float ABOUT_APP_NAME_TEXT_SIZE,
            ABOUT_VERSION_NAME_TEXT_SIZE,
            ABOUT_FEEDBACK_TEXT_SIZE,
            ABOUT_AUTHOR_TEXT_SIZE;

    public static int ABOUT_VERSION_MARGIN_TOP,
            ABOUT_FEEDBACK_MARGIN_BOTTOM;

    public static float STATUS_BAR_TEXT_SIZE;

    public static int STATUS_BAR_LEFT_MARGIN,
            STATUS_BAR_RIGHT_MARGIN,
            STATUS_BAR_IMAGE_SIZE;

    public static float MENU_ITEM_TEXT_SIZE;

    public static int MENU_WIDTH,
            MENU_ITEM_HEIGHT;

    public static float JEWISHHISTORY_HEADER_TEXT_SIZE,
            JEWISHHISTORY_CONTENT_HEADER_TEXT_SIZE,
            JEWISHHISTORY_CONTENT_TEXT_SIZE,
            JEWISHHISTORY_CONTENT_LINKS_TEXT_SIZE,
            JEWISHHISTORY_CONTENT_LINK_TEXT_SIZE;

    public static int JEWISHHISTORY_HEADER_TOP_MARGIN,
            JEWISHHISTORY_CONTENT_HEADER_HEIGHT,
            JEWISHHISTORY_CONTENT_BOTTOM_MARGIN,
            JEWISHHISTORY_CONTENT_CIRCLE_SIZE,
            JEWISHHISTORY_CONTENT_SHARE_SIZE,
            JEWISHHISTORY_CONTENT_TEXT_TOP_MARGIN,
            JEWISHHISTORY_CONTENT_TEXT_BOTTOM_MARGIN,
            JEWISHHISTORY_CONTENT_LINK_TOP_MARGIN,
            JEWISHHISTORY_CONTENT_LINK_BOTTOM_MARGIN,
            JEWISHHISTORY_HEADER_HEIGHT;

    public static float WEEKLYSUMMARY_HEADER_TEXT_SIZE,
            WEEKLYSUMMARY_FOOTER_TEXT_SIZE,
            WEEKLYSUMMARY_ITEM_TEXT_SIZE;

    public static int WEEKLYSUMMARY_FOOTER_HEIGHT,
            WEEKLYSUMMARY_ITEM_WIDTH;

    public static float NOTIFICATIONS_TEXT_SIZE,
            NOTIFICATIONS_BUTTON_TEXT_SIZE,
            NOTIFICATIONS_TIME_TEXT_SIZE;

    public static int NOTIFICATIONS_BUTTON_SIZE,
            NOTIFICATIONS_TOGGLE_BUTTON_SIZE,
            NOTIFICATIONS_TIME_WIDTH;

    public static int SPLASH_TIME = 1500;

    /**
     * Static guard for init. It is reset in onCreate, so a new application instance recomputes
     * sizes and reschedules alarms on its first init call.
     */
    private static boolean initialized;

    private final CalendarWrapper mCalendar = new CalendarWrapper(CalendarWrapper.CalendarLocale.ENG);

    private Preferences preferences;

    @Override
    public final void onCreate() {
        super.onCreate();

        singleton = this;
        initialized = false;

        // Created here, so init and the alarm setters, which read alarm times from preferences,
        // need onCreate to have run first.
        preferences = new Preferences(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The Android framework calls attachBaseContext before onCreate. Any failure, such as Play
        // services being unavailable, is only printed, so startup continues with the existing
        // provider.
        try {
            Log.d("App", "About to install provider for TLS 1.2");
            ProviderInstaller.installIfNeeded(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If DatabaseHelper.Initialize throws an IOException, InitializeInstance is never reached and
     * the exception goes to the caller.
     */
    public void initDB() throws IOException{

        DatabaseHelper.Initialize();

        DatabaseManager.InitializeInstance(this);
    }

    public void init(Activity activity){
        if(!initialized){
            // Alarms are scheduled before the size work, so they are set even if a later resource
            // lookup throws.
            setDailyAlarm();
            setWeeklyAlarm();
            setUpdateAlarm();

            // Real display size of the activity's window. getMetrics returns null until this
            // point.
            metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);

            TypedArray actionbarSizeTypedArray = getTheme()
                    .obtainStyledAttributes(new int[]{
                            android.R.attr.actionBarSize
                    });
            // getDimension returns pixels. If the theme lacks the attribute, the default 0 makes
            // every status bar value below zero.
            mActionBarSize = (int) actionbarSizeTypedArray.getDimension(0, 0f);
            actionbarSizeTypedArray.recycle();

            // Pixels divided by scaledDensity gives sp. For example, action bar 168 px × ratio 0.3
            // = 50.4 px; 50.4 / scaledDensity 3 = 16.8 sp.
            STATUS_BAR_TEXT_SIZE = mActionBarSize * getFloatResource(R.dimen.fl_status_bar_text_size_ratio) / metrics.scaledDensity;
            // Pixel sizes are truncated by the int cast. For example, 168 × 0.45 = 75.6 becomes
            // 75.
            STATUS_BAR_IMAGE_SIZE = (int) (mActionBarSize * getFloatResource(R.dimen.fl_status_bar_image_size_ratio));
            STATUS_BAR_LEFT_MARGIN = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_status_bar_left_margin_ratio));
            STATUS_BAR_RIGHT_MARGIN = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_status_bar_right_margin_ratio));

            MENU_WIDTH = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_menu_width_ratio));
            MENU_ITEM_HEIGHT = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_menu_item_height_ratio));
            // Derived from MENU_ITEM_HEIGHT, so it must stay after that assignment.
            MENU_ITEM_TEXT_SIZE = MENU_ITEM_HEIGHT * getFloatResource(R.dimen.fl_menu_text_size_ratio) / metrics.scaledDensity;

            ABOUT_VERSION_MARGIN_TOP = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_about_version_margin_top_ratio));
            ABOUT_FEEDBACK_MARGIN_BOTTOM = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_about_feedback_margin_bottom_ratio));

            ABOUT_APP_NAME_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_about_app_name_text_size_ratio) / metrics.scaledDensity;
            ABOUT_VERSION_NAME_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_about_version_text_size_ratio) / metrics.scaledDensity;
            ABOUT_FEEDBACK_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_about_feedback_text_size_ratio) / metrics.scaledDensity;
            ABOUT_AUTHOR_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_about_author_text_size_ratio) / metrics.scaledDensity;

            JEWISHHISTORY_HEADER_HEIGHT = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_header_height_ratio));
            JEWISHHISTORY_HEADER_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_header_text_size_ratio) / metrics.scaledDensity;
            JEWISHHISTORY_HEADER_TOP_MARGIN = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_header_top_margin_ratio));

            JEWISHHISTORY_CONTENT_HEADER_HEIGHT = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_header_height_ratio));
            JEWISHHISTORY_CONTENT_BOTTOM_MARGIN = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_bottom_margin_ratio));
            JEWISHHISTORY_CONTENT_CIRCLE_SIZE = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_circle_size_ratio));
            JEWISHHISTORY_CONTENT_SHARE_SIZE = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_share_size_ratio));

            JEWISHHISTORY_CONTENT_HEADER_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_header_text_size_ratio) / metrics.scaledDensity;
            JEWISHHISTORY_CONTENT_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_text_size_ratio) / metrics.scaledDensity;
            // Unlike the heights and text sizes around them, these four margins scale with screen
            // width.
            JEWISHHISTORY_CONTENT_TEXT_TOP_MARGIN = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_jewishhistory_content_text_top_margin_ratio));
            JEWISHHISTORY_CONTENT_TEXT_BOTTOM_MARGIN = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_jewishhistory_content_text_bottom_margin_ratio));
            JEWISHHISTORY_CONTENT_LINK_TOP_MARGIN = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_jewishhistory_content_link_top_margin_ratio));
            JEWISHHISTORY_CONTENT_LINK_BOTTOM_MARGIN = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_jewishhistory_content_link_bottom_margin_ratio));
            JEWISHHISTORY_CONTENT_LINKS_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_links_text_size_ratio) / metrics.scaledDensity;
            JEWISHHISTORY_CONTENT_LINK_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_jewishhistory_content_link_text_size_ratio) / metrics.scaledDensity;

            WEEKLYSUMMARY_FOOTER_HEIGHT = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_weeklysummary_footer_height));
            // Based on WEEKLYSUMMARY_FOOTER_HEIGHT, already truncated to int, so it must follow
            // that line.
            WEEKLYSUMMARY_FOOTER_TEXT_SIZE = WEEKLYSUMMARY_FOOTER_HEIGHT * getFloatResource(R.dimen.fl_weeklysummary_footer_text_size_ratio) / metrics.scaledDensity;
            WEEKLYSUMMARY_HEADER_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_weeklysummary_header_text_size_ratio) / metrics.scaledDensity;
            WEEKLYSUMMARY_ITEM_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_weeklysummary_item_text_size_ratio) / metrics.scaledDensity;
            WEEKLYSUMMARY_ITEM_WIDTH = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_weeklysummary_item_width_ratio));

            NOTIFICATIONS_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_notifications_text_size_ratio) / metrics.scaledDensity;
            NOTIFICATIONS_BUTTON_SIZE = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_notifications_button_size_ratio));
            NOTIFICATIONS_BUTTON_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_notifications_button_text_size_ratio) / metrics.scaledDensity;
            NOTIFICATIONS_TOGGLE_BUTTON_SIZE = (int) (metrics.heightPixels * getFloatResource(R.dimen.fl_notifications_toggle_button_size_ratio));
            NOTIFICATIONS_TIME_TEXT_SIZE = metrics.heightPixels * getFloatResource(R.dimen.fl_notifications_time_text_size_ratio) / metrics.scaledDensity;
            NOTIFICATIONS_TIME_WIDTH = (int) (metrics.widthPixels * getFloatResource(R.dimen.fl_notifications_time_width_ratio));

            // Set only after every value is computed. If a resource lookup throws part way, the
            // flag stays false and the next init call repeats everything, including the alarms.
            initialized = true;
        }
    }

    public CalendarWrapper getCalendar() {
        return mCalendar;
    }

    public Date getCalendarDate(){
        return mCalendar.getCalendarDate();
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public int getActionBarSize() {
        return mActionBarSize;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setDailyAlarm(){
        // repeats once a day
        setAlarm(DailyNotification.class, preferences.getDailyAlarmTime(), AlarmManager.INTERVAL_DAY);
    }

    /**
     * 604800000 ms is 7 days × 86,400,000 ms. The first trigger is the weekly time stored in
     * preferences.
     */
    public void setWeeklyAlarm(){
        // repeats once a week
        setAlarm(WeeklyNotification.class, preferences.getWeeklyAlarmTime(), 604800000L);
    }

    /**
     * The first run is at a whole minute, one to two minutes ahead. For example, 10:15:42.300
     * becomes 10:15:00.000, then 10:17:00.000. Later runs are 21,600,000 ms (6 × 3,600,000) apart.
     */
    public void setUpdateAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 2);

        // repeats every six hours
        setAlarm(UpdateReceiver.class, calendar, 21600000L);
    }

    public void clearUpdateAlarm() {
        // A null time makes setAlarm cancel the update alarm without rescheduling it.
        setAlarm(UpdateReceiver.class, null, 0L);
    }

    /**
     * The scheduled time of day comes from the alarm's Calendar. The interval is unboxed from Long
     * when an alarm is scheduled.
     */
    private void setAlarm(Class receiverClass, Calendar alarmTime, Long interval) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent broadcast = new Intent(this, receiverClass);


        // The request code is 101 for the daily receiver and 102 for the others. The Intent's
        // target class also makes each receiver's PendingIntent distinct. FLAG_UPDATE_CURRENT
        // reuses a matching PendingIntent, and FLAG_IMMUTABLE prevents other apps from altering
        // it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, receiverClass == DailyNotification.class ? 101 : 102, broadcast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancelling first removes any earlier schedule for this receiver, so each call replaces
        // rather than adds.
        alarmManager.cancel(pendingIntent);

        if(alarmTime != null) {
            // Inexact repeating alarms may be batched by the system and drift from the exact time.
            // RTC_WAKEUP uses wall-clock time and wakes the device. A trigger time already in the
            // past fires as soon as possible.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), interval, pendingIntent);
        }
    }

    /**
     * Both fields are written only by init and read through getMetrics and getActionBarSize.
     */
    private DisplayMetrics metrics;
    private int mActionBarSize;

    /**
     * Resolves references, then reads the raw data as a float. The resource must therefore be
     * stored as a float value; otherwise getFloat returns a meaningless number.
     */
    public float getFloatResource(int resourceId) {
        TypedValue outValue = new TypedValue();
        this.getResources().getValue(resourceId, outValue, true);
        return outValue.getFloat();
    }

}
