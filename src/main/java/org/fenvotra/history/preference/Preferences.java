/*
 * Keeps the user's daily and weekly summary schedule and a messaging token, loading them from the
 * private "pref" shared preferences file when constructed. The schedule values live in fields:
 * setters change only memory, and savePreferences writes the six schedule values and then
 * recomputes the next daily and weekly alarm moments that the getters return. The token and its
 * sent flag skip that step, because their put methods write each value at once. Two static helpers
 * turn an int stored in a saved-state Bundle back into a DayPart.
 */
package org.fenvotra.history.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;

public class Preferences {
    /**
     * Each key below is this prefix plus a suffix, so PREFERENCE_DAILY_SUMMARY_HOUR is
     * "pref.daily_summary_hour" inside the file of the same name.
     */
    public static final String PREFERENCES = "pref";
    public static final String PREFERENCES_DAILY_SUMMARY_CHECKED
            = PREFERENCES + ".daily_summary_checked";
    public static final String PREFERENCE_DAILY_SUMMARY_HOUR = PREFERENCES + ".daily_summary_hour";
    public static final String PREFERENCE_DAILY_SUMMARY_MINUTES
            = PREFERENCES + ".daily_summary_minutes";
    public static final String PREFERENCE_DAILY_SUMMARY_AMPM
            = PREFERENCES + ".daily_summary_ampm";
    public static final String PREFERENCE_WEEKLY_SUMMARY_CHECKED
            = PREFERENCES + ".weekly_summary_checked";
    public static final String PREFERENCE_WEEKLY_SUMMARY_HOUR
            = PREFERENCES + ".weekly_summary_hour";
    public static final String PREFERENCE_WEEKLY_SUMMARY_MINUTES
            = PREFERENCES + ".weekly_summary_minutes";
    public static final String PREFERENCE_WEEKLY_SUMMARY_AMPM
            = PREFERENCES + ".weekly_summary_ampm";
    public static final String PREFERENCE_SEND_TOKEN_TO_SERVER
            = PREFERENCES + ".sentTokenToServer";
    public static final String PREFERENCE_TOKEN
            = PREFERENCES + ".token";


    /**
     * Fallbacks used when a key is absent, as on first run: both summaries off, both set for hour
     * 12 minute 0 (noon, since the hour is applied to HOUR_OF_DAY), token not yet sent, and no
     * token.
     */
    public static final boolean DEFAULT_DAILY_SUMMARY_CHECKED = false;
    public static final int DEFAULT_DAILY_SUMMARY_HOUR = 12;
    public static final int DEFAULT_DAILY_SUMMARY_MINUTES = 0;
    public static final boolean DEFAULT_WEEKLY_SUMMARY_CHECKED = false;
    public static final int DEFAULT_WEEKLY_SUMMARY_HOUR = 12;
    public static final int DEFAULT_WEEKLY_SUMMARY_MINUTES = 0;
    public static final boolean DEFAULT_SEND_TOKEN_TO_SERVER = false;
    public static final String DEFAULT_TOKEN = null;


    private SharedPreferences mPreferences;
    private boolean mDailySummaryChecked;
    private boolean mWeeklySummaryChecked;
    private int mDailySummaryHour;
    private int mWeeklySummaryHour;
    private int mDailySummaryMinutes;
    private int mWeeklySummaryMinutes;
    private boolean mSentTokenToServer;
    private DayPart mDailySummaryAMPM;
    private DayPart mWeeklySummaryAMPM;
    private Calendar mDailyAlarmTime;
    private Calendar mWeeklyAlarmTime;
    private String mToken;


    /**
     * Opens the file with MODE_PRIVATE and copies each stored value, or its default, into its
     * field.
     */
    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        getDailySummaryPreferences();
        getDailySummaryHourPreferences();
        getDailySummaryMinutesPreferences();
        getWeeklySummaryPreferences();
        getWeeklySummaryHourPreferences();
        getWeeklySummaryMinutesPreferences();
        getSentTokenToServerPreferences();
        getTokenPreferences();

        // Must come after every load above, because it reads the checked flags, hours and minutes;
        // run earlier, the flags would still be false and both alarm times would come out null.
        setAlarmTime();
    }


    private void getDailySummaryPreferences() {
        mDailySummaryChecked
                = mPreferences.getBoolean(PREFERENCES_DAILY_SUMMARY_CHECKED,
                DEFAULT_DAILY_SUMMARY_CHECKED);
    }

    private void getDailySummaryHourPreferences() {
        mDailySummaryHour
                = mPreferences.getInt(PREFERENCE_DAILY_SUMMARY_HOUR,
                DEFAULT_DAILY_SUMMARY_HOUR);
    }

    private void getDailySummaryMinutesPreferences() {
        mDailySummaryMinutes
                = mPreferences.getInt(PREFERENCE_DAILY_SUMMARY_MINUTES,
                DEFAULT_DAILY_SUMMARY_MINUTES);
    }

    private void getWeeklySummaryPreferences() {
        mWeeklySummaryChecked
                = mPreferences.getBoolean(PREFERENCE_WEEKLY_SUMMARY_CHECKED,
                DEFAULT_WEEKLY_SUMMARY_CHECKED);
    }

    private void getWeeklySummaryHourPreferences() {
        mWeeklySummaryHour
                = mPreferences.getInt(PREFERENCE_WEEKLY_SUMMARY_HOUR,
                DEFAULT_WEEKLY_SUMMARY_HOUR);
    }

    private void getWeeklySummaryMinutesPreferences() {
        mWeeklySummaryMinutes
                = mPreferences.getInt(PREFERENCE_WEEKLY_SUMMARY_MINUTES,
                DEFAULT_WEEKLY_SUMMARY_MINUTES);
    }

    private void getSentTokenToServerPreferences() {
        mSentTokenToServer
                = mPreferences.getBoolean(PREFERENCE_SEND_TOKEN_TO_SERVER,
                DEFAULT_SEND_TOKEN_TO_SERVER);
    }

    private void getTokenPreferences() {
        mToken
                = mPreferences.getString(PREFERENCE_TOKEN,
                DEFAULT_TOKEN);
    }

    /**
     * Computes the next moment each enabled summary should fire, or null for a disabled one, and
     * both are null when neither is enabled. Seconds and milliseconds are cleared so the
     * comparison with now depends only on the hour and minute.
     */
    public void setAlarmTime() {
        if (isDailySummaryChecked() || isWeeklySummaryChecked()) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            if (isDailySummaryChecked()) {
                mDailyAlarmTime = Calendar.getInstance();
                mDailyAlarmTime.set(Calendar.HOUR_OF_DAY, mDailySummaryHour);
                mDailyAlarmTime.set(Calendar.MINUTE, mDailySummaryMinutes);
                mDailyAlarmTime.set(Calendar.SECOND, 0);
                mDailyAlarmTime.set(Calendar.MILLISECOND, 0);

                // A slot equal to or before now moves to tomorrow: at 14:30 with hour 12 and
                // minutes 0, today's 12:00 has passed, so the result is tomorrow at 12:00; at
                // 11:00 it stays today at 12:00.
                if (mDailyAlarmTime.compareTo(calendar) <= 0) {
                    mDailyAlarmTime.add(Calendar.DATE, 1);
                }
            } else {
                mDailyAlarmTime = null;
            }

            if (isWeeklySummaryChecked()) {
                mWeeklyAlarmTime = Calendar.getInstance();
                mWeeklyAlarmTime.setFirstDayOfWeek(Calendar.SUNDAY);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so adding 1 - day moves back
                // to this week's Sunday: on a Wednesday day is 4 and the shift is -3 days, and on
                // a Sunday it is 0.
                int day = mWeeklyAlarmTime.get(Calendar.DAY_OF_WEEK);
                mWeeklyAlarmTime.add(Calendar.DAY_OF_WEEK, -day + 1);
                mWeeklyAlarmTime.set(Calendar.HOUR_OF_DAY, mWeeklySummaryHour);
                mWeeklyAlarmTime.set(Calendar.MINUTE, mWeeklySummaryMinutes);
                mWeeklyAlarmTime.set(Calendar.SECOND, 0);
                mWeeklyAlarmTime.set(Calendar.MILLISECOND, 0);

                // If this week's Sunday slot has passed, the alarm moves to next Sunday. On any
                // other weekday that always happens; on a Sunday the alarm stays today only while
                // the hour and minute are still ahead.
                if (mWeeklyAlarmTime.compareTo(calendar) <= 0) {
                    mWeeklyAlarmTime.add(Calendar.DATE, 7);
                }
            } else {
                mWeeklyAlarmTime = null;
            }
        } else {
            mDailyAlarmTime = null;
            mWeeklyAlarmTime = null;
        }
    }

    /**
     * Persists only the six schedule values, using commit, which writes synchronously. It then
     * recalculates the alarm times so they match what was just saved. The token and the sent flag
     * are not written here.
     */
    public void savePreferences() {
        mPreferences.edit()
                .putBoolean(PREFERENCES_DAILY_SUMMARY_CHECKED, mDailySummaryChecked)
                .putInt(PREFERENCE_DAILY_SUMMARY_HOUR, mDailySummaryHour)
                .putInt(PREFERENCE_DAILY_SUMMARY_MINUTES, mDailySummaryMinutes)
                .putBoolean(PREFERENCE_WEEKLY_SUMMARY_CHECKED, mWeeklySummaryChecked)
                .putInt(PREFERENCE_WEEKLY_SUMMARY_HOUR, mWeeklySummaryHour)
                .putInt(PREFERENCE_WEEKLY_SUMMARY_MINUTES, mWeeklySummaryMinutes)
                .commit();

        setAlarmTime();
    }

    /**
     * Updates memory and storage together, so no savePreferences call is needed for this value.
     */
    public void putSentTokenToServer(boolean sentTokenToServer) {
        mSentTokenToServer = sentTokenToServer;
        mPreferences.edit().putBoolean(PREFERENCE_SEND_TOKEN_TO_SERVER, sentTokenToServer).commit();
    }

    /**
     * Committed at once, like the sent flag. Passing null removes the key, which then reads back
     * as DEFAULT_TOKEN, also null.
     */
    public void putToken(String token) {
        mToken = token;
        mPreferences.edit().putString(PREFERENCE_TOKEN, token).commit();
    }

    public boolean isDailySummaryChecked() {
        return mDailySummaryChecked;
    }

    /**
     * Like every plain setter here, this changes only the field. The value is lost unless
     * savePreferences runs, and the alarm times keep their old values until it or setAlarmTime is
     * called.
     */
    public void setDailySummaryChecked(boolean dailySummaryChecked) {
        mDailySummaryChecked = dailySummaryChecked;
    }

    public boolean isWeeklySummaryChecked() {
        return mWeeklySummaryChecked;
    }

    public void setWeeklySummaryChecked(boolean weeklySummaryChecked) {
        mWeeklySummaryChecked = weeklySummaryChecked;
    }

    public int getDailySummaryHour() {
        return mDailySummaryHour;
    }

    public void setDailySummaryHour(int dailySummaryHour) {
        mDailySummaryHour = dailySummaryHour;
    }

    public int getDailySummaryMinutes() {
        return mDailySummaryMinutes;
    }

    public void setDailySummaryMinutes(int dailySummaryMinutes) {
        mDailySummaryMinutes = dailySummaryMinutes;
    }

    public int getWeeklySummaryHour() {
        return mWeeklySummaryHour;
    }

    public void setWeeklySummaryHour(int weeklySummaryHour) {
        mWeeklySummaryHour = weeklySummaryHour;
    }

    public int getWeeklySummaryMinutes() {
        return mWeeklySummaryMinutes;
    }

    public void setWeeklySummaryMinutes(int weeklySummaryMinutes) {
        mWeeklySummaryMinutes = weeklySummaryMinutes;
    }

    public boolean isSentTokenToServer() {
        return mSentTokenToServer;
    }

    /**
     * Null whenever the daily summary was off at the last setAlarmTime call.
     */
    public Calendar getDailyAlarmTime() {
        return mDailyAlarmTime;
    }

    public Calendar getWeeklyAlarmTime() {
        return mWeeklyAlarmTime;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Maps the stored int to a DayPart by ordinal: 0 gives AM and 1 gives PM. A missing key reads
     * as 0 and so gives AM, and any other number throws ArrayIndexOutOfBoundsException.
     */
    public static DayPart getSavedInstanceDailySummaryAMPM(Bundle savedInstanceState) {
        return DayPart.values()[savedInstanceState.getInt(PREFERENCE_DAILY_SUMMARY_AMPM)];
    }

    public static DayPart getSavedInstanceWeeklySummaryAMPM(Bundle savedInstanceState) {
        return DayPart.values()[savedInstanceState.getInt(PREFERENCE_WEEKLY_SUMMARY_AMPM)];
    }
}
