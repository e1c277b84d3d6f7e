/*
 * Lets the user turn daily and weekly summary notifications on or off and pick the time of each.
 * onCreateView reads the stored switch states, hours and minutes from Preferences, fills the two
 * time labels, and wires each label to a 12-hour TimePickerDialog and each switch to a change
 * listener. Every change is written to the one Preferences object those listeners capture, and
 * savePreferencesAndSaveAlarm then persists it and reschedules both alarms. The wheel adapters and
 * TimeLayoutWrapper convert between wheel item indexes and hour, minute and AM/PM values.
 */
package org.fenvotra.history.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.preference.DayPart;
import org.fenvotra.history.preference.Preferences;
import org.fenvotra.history.animation.AnimationUtils;

import ru.belvonia.android.library.wheel.adapters.ArrayWheelAdapter;
import ru.belvonia.android.library.wheel.adapters.NumericWheelAdapter;
import ru.belvonia.android.library.wheel.widget.WheelView;

public class NotificationFragment extends BaseFragmentJH implements View.OnClickListener {

    /**
     * Labels that show the chosen times. Tapping one opens its picker, and its color follows the
     * matching switch: black when on, gray when off.
     */
    private TextView mDailyChooseTimeText;
    private TextView mWeeklyChooseTimeText;
    /**
     * Built once in onCreateView with the stored time as the initial value, and kept so the label
     * click listeners reuse them instead of building a dialog on each tap.
     */
    private TimePickerDialog dailySummaryTimePickerDialog;
    private TimePickerDialog weeklySummaryTimePickerDialog;
    /**
     * Mirror the switch states so that onSaveInstanceState can write them to the bundle.
     */
    private boolean mDailyToggleChecked;
    private boolean mWeeklyToggleChecked;

    /**
     * Only the layout id is set here; all view work waits for onCreateView.
     */
    public NotificationFragment() {
        mLayoutId = R.layout.notification_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A null view is reported through throwException with LAYOUT_INITIALIZATION_ERROR in the
        // else branch.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if(view != null) {
            // The calendar and web view toolbar controls have no role on this screen. INVISIBLE
            // hides them but keeps the space they take in the toolbar.
            mToolBar.findViewById(R.id.status_bar_calendar_layout).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_calendar).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_webview).setVisibility(View.INVISIBLE);

            // Every listener below captures this single instance, so edits from the dialogs and
            // the switches all land on one object before each save.
            final Preferences preferences = ApplicationWrapper.getInstance().getPreferences();

            mDailyToggleChecked = preferences.isDailySummaryChecked();
            mWeeklyToggleChecked = preferences.isWeeklySummaryChecked();

            // These values seed the dialogs as hourOfDay, which TimePickerDialog treats as 0 to
            // 23.
            int dailyHour = preferences.getDailySummaryHour();
            int dailyMinutes = preferences.getDailySummaryMinutes();

            int weeklyHour = preferences.getWeeklySummaryHour();
            int weeklyMinutes = preferences.getWeeklySummaryMinutes();


            // Theme 0 uses the context's default dialog theme. The final false makes the picker
            // show a 12-hour clock with AM/PM.
            dailySummaryTimePickerDialog = new TimePickerDialog(container.getContext(),
                    0,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            // The daily label goes through Html.fromHtml, so any markup in the
                            // daily_time string is rendered. The weekly handler sets its formatted
                            // text directly.
                            mDailyChooseTimeText.setText(Html.fromHtml(
                                   String.format(getString(R.string.daily_time),
                                            twentyFourHourToTwelveHour(hour, minute))));
                            preferences.setDailySummaryHour(hour);
                            preferences.setDailySummaryMinutes(minute);
                            savePreferencesAndSaveAlarm(preferences);
                        }
                    },
                    dailyHour,
                    dailyMinutes,
                    false
            );

            weeklySummaryTimePickerDialog = new TimePickerDialog(container.getContext(),
                    0,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            mWeeklyChooseTimeText.setText(
                                    String.format(getString(R.string.weekly_time),
                                            twentyFourHourToTwelveHour(hour, minute)));
                            preferences.setWeeklySummaryHour(hour);
                            preferences.setWeeklySummaryMinutes(minute);
                            savePreferencesAndSaveAlarm(preferences);
                        }
                    },
                    weeklyHour,
                    weeklyMinutes,
                    false
            );

            // init switchers
            final Switch dailyToggle = ((Switch)view.findViewById(R.id.dailytoggle));
            final Switch weeklyToggle = ((Switch)view.findViewById(R.id.weeklytoggle));

            // init textviews
            ((TextView)view.findViewById(R.id.dailysummary)).setTextSize(ApplicationWrapper.NOTIFICATIONS_TEXT_SIZE);
            ((TextView)view.findViewById(R.id.weeklysummary)).setTextSize(ApplicationWrapper.NOTIFICATIONS_TEXT_SIZE);

            // Kept in fields because the dialog and switch callbacks change their text and color
            // after onCreateView returns.
            mDailyChooseTimeText = (TextView)view.findViewById(R.id.dailychoosetime);
            mDailyChooseTimeText.setTextSize(ApplicationWrapper.NOTIFICATIONS_TEXT_SIZE);

            mWeeklyChooseTimeText = (TextView)view.findViewById(R.id.weeklychoosetime);
            mWeeklyChooseTimeText.setTextSize(ApplicationWrapper.NOTIFICATIONS_TEXT_SIZE);

            // init values
            mDailyChooseTimeText.setText(String.format(getString(R.string.daily_time),
                    twentyFourHourToTwelveHour(dailyHour, dailyMinutes)));
            mWeeklyChooseTimeText.setText(String.format(getString(R.string.weekly_time),
                    twentyFourHourToTwelveHour(weeklyHour, weeklyMinutes)));

            // add listeners
            mDailyChooseTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dailySummaryTimePickerDialog.show();
                }
            });

            mWeeklyChooseTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weeklySummaryTimePickerDialog.show();
                }
            });

            dailyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The preference is written on every change, so a switch turned off also
                    // persists at once and reschedules both alarms.
                    mDailyToggleChecked = isChecked;
                    preferences.setDailySummaryChecked(mDailyToggleChecked);
                    savePreferencesAndSaveAlarm(preferences);

                    // Black marks an enabled summary time and gray a disabled one. The same rule
                    // is applied when the screen starts, below.
                    int color;

                    if (isChecked) {
                        color = Color.BLACK;
                    } else {
                        color = Color.GRAY;
                    }
                    mDailyChooseTimeText.setTextColor(color);
                }
            });

            weeklyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Same steps as the daily switch, applied to the weekly preference and label.
                    mWeeklyToggleChecked = isChecked;
                    preferences.setWeeklySummaryChecked(mWeeklyToggleChecked);
                    savePreferencesAndSaveAlarm(preferences);

                    int color;

                    if (isChecked) {
                        color = Color.BLACK;
                    } else {
                        color = Color.GRAY;
                    }
                    mWeeklyChooseTimeText.setTextColor(color);
                }
            });

            if (savedInstanceState != null) {
                mDailyToggleChecked = savedInstanceState.getBoolean("pref.daily_summary_checked");
                mWeeklyToggleChecked = savedInstanceState.getBoolean("pref.weekly_summary_checked");
            }

            // The switch states applied below come from Preferences.
            mDailyToggleChecked = preferences.isDailySummaryChecked();
            mWeeklyToggleChecked = preferences.isWeeklySummaryChecked();

            // The listeners are already attached. If this moves the switch off its layout default,
            // onCheckedChanged runs and again saves preferences and reschedules the alarms.
            dailyToggle.setChecked(mDailyToggleChecked);
            mDailyChooseTimeText.setTextColor(mDailyToggleChecked ? Color.BLACK : Color.GRAY);

            // The params are edited in place before the view is first laid out, so no
            // setLayoutParams call follows.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dailyToggle.getLayoutParams();

            layoutParams.height = ApplicationWrapper.NOTIFICATIONS_TOGGLE_BUTTON_SIZE;
            // The switch keeps a fixed aspect ratio: a height of 40 px gives a width of (int)(40 ×
            // 1.75) = 70.
            layoutParams.width = (int)(layoutParams.height * 1.75);

            weeklyToggle.setChecked(mWeeklyToggleChecked);
            mWeeklyChooseTimeText.setTextColor(mWeeklyToggleChecked ? Color.BLACK : Color.GRAY);

            // Same sizing for the weekly switch.
            layoutParams = (RelativeLayout.LayoutParams)weeklyToggle.getLayoutParams();

            layoutParams.height = ApplicationWrapper.NOTIFICATIONS_TOGGLE_BUTTON_SIZE;
            layoutParams.width = (int)(layoutParams.height * 1.75);
        } else {
            throwException(LAYOUT_INITIALIZATION_ERROR, getClass().getName());
        }

        return view;
    }

    /**
     * Builds the text "hour:minutes" and parses it with HH:mm. It then reformats the result as
     * h:mm a. For 0 and 7, the text "0:7" parses to seven minutes past midnight and comes out as
     * 12:07 AM. The AM/PM marker follows the default locale.
     */
    private String twentyFourHourToTwelveHour(int hour, int minutes){

        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = null;

        try {
            date = parseFormat.parse(hour + ":" + minutes);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // After parsing, the pattern is switched so the output has hour 1 to 12 with no leading
        // zero, two-digit minutes and the day-part marker.
        displayFormat.applyPattern("h:mm a");

        return displayFormat.format(date);
    }


    /**
     * Persists the shared Preferences first, then reschedules both alarms whichever setting
     * changed, so one call serves every dialog and switch.
     */
    private void savePreferencesAndSaveAlarm(Preferences preferences){
        preferences.savePreferences();
        mApplication.setDailyAlarm();
        mApplication.setWeeklyAlarm();
    }


    /**
     * Wheel adapter over a numeric range. It gives every item the notification time text size and
     * a sans-serif typeface.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {

        /**
         * currentItem holds the last index the wheel asked for through getItem. currentValue is
         * the current argument given at construction.
         */
        int currentItem;
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            currentValue = current;
            setTextSize((int) ApplicationWrapper.NOTIFICATIONS_TIME_TEXT_SIZE);
        }

        /**
         * The format string controls how each number is drawn; for example, %02d pads single
         * digits.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String format) {
            super(context, minValue, maxValue, format);
            currentValue = current;
            setTextSize((int) ApplicationWrapper.NOTIFICATIONS_TIME_TEXT_SIZE);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }



    /**
     * Gives a fixed list of strings, the AM/PM wheel, the same text size and typeface as the
     * numeric adapter.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {

        int currentItem;
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            currentValue = current;
            setTextSize((int) ApplicationWrapper.NOTIFICATIONS_TIME_TEXT_SIZE);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Binds one group of hour, minute and AM/PM wheels plus its time label, and converts between
     * wheel item indexes and clock values.
     */
    private class TimeLayoutWrapper {
        /**
         * Time group.
         */
        private final View mLayout;

        /**
         * Time text view.
         */
        private final TextView mChooseTimeText;

        /**
         * Hours numeric wheel view.
         */
        private final WheelView hoursView;

        /**
         * Mins numeric wheel view.
         */
        private final WheelView minView;

        /**
         * A.M.\P.M. list wheel view.
         */
        private final WheelView ampmView;

        /**
         * hoursView runs from 1 to 12, so the item index is the hour minus one: currentHour 7
         * selects item 6. minView runs from 0 to 59, so its index equals the minutes. The AM/PM
         * index is a DayPart ordinal, so the order of DayPart's constants must match the {"AM",
         * "PM"} array.
         */
        public TimeLayoutWrapper(View layout, boolean visible,
                                 TextView chooseTimeText,
                                 int modifier, int currentHour, int currentMin,
                                 DayPart dayUnit, DayPart currentUnit) {
            mLayout         = layout;
            mChooseTimeText = chooseTimeText;

            mLayout.getLayoutParams().width = ApplicationWrapper.NOTIFICATIONS_TIME_WIDTH;

            // visible sets the starting state of both the wheels and the label. switchView changes
            // it later with animation.
            if (visible) {
                mLayout.setVisibility(View.VISIBLE);
                mChooseTimeText.setVisibility(View.VISIBLE);
            } else {
                mLayout.setVisibility(View.GONE);
                mChooseTimeText.setVisibility(View.GONE);
            }

            hoursView = (WheelView) mLayout.findViewById(R.id.hour);
            hoursView.setViewAdapter(new DateNumericAdapter(getActivity(), 1, 12, modifier - 1));
            // Cyclic wheels wrap: scrolling past 12 returns to 1, and past 59 returns to 0.
            hoursView.setCyclic(true);
            hoursView.setCurrentItem(currentHour - 1);

            minView = (WheelView) mLayout.findViewById(R.id.mins);
            // %02d shows minute 5 as 05.
            minView.setViewAdapter(new DateNumericAdapter(getActivity(), 0, 59, currentMin, "%02d"));
            minView.setCyclic(true);
            minView.setCurrentItem(currentMin);

            ampmView = (WheelView) mLayout.findViewById(R.id.ampm);
            ampmView.setViewAdapter(new DateArrayAdapter(getActivity(),
                    new String[] {"AM", "PM"}, dayUnit.ordinal()));
            ampmView.setCurrentItem(currentUnit.ordinal());

        }

        /**
         * true shows the label and expands the wheels. false hides the label at once and collapses
         * the wheels through AnimationUtils.
         */
        private void switchView(boolean transition) {
            if (transition) {
                mChooseTimeText.setVisibility(View.VISIBLE);
                AnimationUtils.expandView(mLayout);
            } else {
                mChooseTimeText.setVisibility(View.GONE);
                AnimationUtils.collapseView(mLayout);
            }
        }

        public View getLayout() {
            return mLayout;
        }

        /**
         * Adds back the offset of one, so item 11 gives hour 12.
         */
        public int getHour() {
            return hoursView.getCurrentItem() + 1;
        }

        public int getMinutes() {
            return minView.getCurrentItem();
        }

        /**
         * Maps the selected index back through DayPart.values(), the inverse of the ordinal used
         * in the constructor.
         */
        public DayPart getAmPm() {
            return DayPart.values()[ampmView.getCurrentItem()];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        outState.putBoolean("pref.daily_summary_checked", mDailyToggleChecked);
        outState.putBoolean("pref.weekly_summary_checked", mWeeklyToggleChecked);
    }

}
