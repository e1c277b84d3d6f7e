/*
 * Lays out month, day and year wheels side by side and maps them to and from a shared
 * CalendarWrapper. The year index is the year minus getMinYear, the month index is the wrapper's
 * month value, and the day index is the day minus one. The owner must give metrics, activity,
 * height, controller and wrapper before onDateChanged builds the adapters. Every date operation
 * does nothing while the controller is null. Turning the year or month wheel rebuilds the day
 * wheel to fit that month's length.
 */
package ru.belvonia.android.library.datepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.belvonia.android.library.datepicker.interfaces.DatePickerController;
import ru.belvonia.android.library.datepicker.interfaces.OnDateChangedListener;
import ru.belvonia.android.library.wheel.CalendarWrapper;
import ru.belvonia.android.library.wheel.adapters.ArrayWheelAdapter;
import ru.belvonia.android.library.wheel.adapters.NumericWheelAdapter;
import ru.belvonia.android.library.wheel.interfaces.OnWheelChangedListener;
import ru.belvonia.android.library.wheel.widget.WheelView;

public class YearWheelLayout extends RelativeLayout implements OnWheelChangedListener, OnDateChangedListener {


	/**
	 * Must be set for onDateChanged, getDate and setToday to do anything; onDateChanged with no
	 * arguments takes the selected day from it.
	 */
	private DatePickerController mController;
    private CalendarWrapper calendarWrapper;
	private WheelView mYearWheelView;
	private WheelView mMonthWheelView;
	private WheelView mDayWheelView;
	private LinearLayout mWheelContainer;
	/**
	 * Wheel-area height in pixels; both adapters scale their text by it.
	 */
	private int mWheelLayoutHeight;
	/**
	 * Replaced through setMetrics; the adapters divide by its scaledDensity.
	 */
	private DisplayMetrics mMetrics;
	private Activity activity;


	public YearWheelLayout(Context context) {
		this(context, null);
	}

	public YearWheelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YearWheelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	
	/**
	 * The wheels are made once here, but added to the layout only in onAttachedToWindow.
	 */
	private void initView(Context context) {
		mMetrics = new DisplayMetrics();

        mWheelContainer 		= new LinearLayout(context);
        mWheelContainer.setOrientation(LinearLayout.HORIZONTAL);

		mYearWheelView			= new WheelView(context);
        mMonthWheelView			= new WheelView(context);
		// Month and day wrap from last to first; the year wheel stops at the ends of its range.
		mMonthWheelView.setCyclic(true);
        mDayWheelView 			= new WheelView(context);
		mDayWheelView.setCyclic(true);

		// Only year and month changes call updateDays, because the day count depends on those two
		// alone.
		mYearWheelView.addChangingListener(this);
		mMonthWheelView.addChangingListener(this);
		
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Both layouts are cleared first, so a second attach does not add views that already have
		// a parent, which addView would reject with an exception.
		removeAllViews();
		// add month, day and year columns
        mWheelContainer.removeAllViews();
        // Zero widths with weights 50, 25 and 25 give month half the width, and day and year a
        // quarter each.
        LinearLayout.LayoutParams mMonthWheelLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mMonthWheelLayoutParams.weight = 50;
        mWheelContainer.addView(mMonthWheelView, 0, mMonthWheelLayoutParams);

        LinearLayout.LayoutParams mDayWheelLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mDayWheelLayoutParams.weight = 25;
        mWheelContainer.addView(mDayWheelView, 1, mDayWheelLayoutParams);

        LinearLayout.LayoutParams mYearWheelLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mYearWheelLayoutParams.weight = 25;
        mWheelContainer.addView(mYearWheelView, 2, mYearWheelLayoutParams);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mWheelContainer, 0, layoutParams);

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The changed wheel and its values are not used; the day wheel is always recomputed from
        // the current year and month.
        updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
	}


    /**
     * Swaps in a day adapter running from 1 to maxDays and clamps the selection; e.g. if index 30
     * (the 31st) is selected and the month has 30 days, curDay = min(30, 31) = 30, so the index
     * becomes 29.
     */
    private void updateDays(WheelView yearWheelView, WheelView monthWheelView, WheelView dayWheelView) {
        int maxDays = calendarWrapper.getActualMaximum(yearWheelView.getCurrentItem(), monthWheelView.getCurrentItem());
        dayWheelView.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxDays, calendarWrapper.getTodayDay() - 1));
        int curDay = Math.min(maxDays, dayWheelView.getCurrentItem() + 1);
        dayWheelView.setCurrentItem(curDay - 1);
    }

    /**
     * Refreshes the wheels from the controller's selected day
     */
	@Override
	public void onDateChanged() {
		if(mController != null){
			onDateChanged(mController.getSelectedDay());
		}
	}


    /**
     * Update the date display text
     */
	public void onDateChanged(CalendarWrapper selectedDay) {
		if(mController != null){
            // The year wheel runs from getMinYear to getMaxYear; e.g. with a minimum of 1900, the
            // current year 1950 sits at index 50.
            mYearWheelView.setViewAdapter(new DateNumericAdapter(getContext(),
                    calendarWrapper.getMinYear(),
                    calendarWrapper.getMaxYear(),
                    calendarWrapper.getTodayYear() - calendarWrapper.getMinYear()));
			mYearWheelView.setCurrentItem(calendarWrapper.getCurrentYear() - calendarWrapper.getMinYear());

            // Month labels come from the wrapper, so they follow its locale.
            mMonthWheelView.setViewAdapter(new DateArrayAdapter(getContext(),
                    calendarWrapper.getMonth(),
                    calendarWrapper.getTodayMonth()));

            mMonthWheelView.setCurrentItem(calendarWrapper.getCurrentMonth());

            // Called after the month is set, so the day range matches the chosen month.
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);

            // Set after updateDays, which would otherwise only clamp the old day index to the new
            // month.
            mDayWheelView.setCurrentItem(calendarWrapper.getCurrentDay() - 1);
		}
	}
	

    /**
     * Stores the date selected on the wheels in the calendar wrapper
     */
	public void getDate() {
		if(mController != null){
			// Turns indexes back into values: year = minYear + index, month = index, day = index +
			// 1.
			calendarWrapper.set(calendarWrapper.getMinYear() + mYearWheelView.getCurrentItem(), mMonthWheelView.getCurrentItem(), mDayWheelView.getCurrentItem()+1);
		}
    }

    /**
     * Moves the wheels to today's date
     */
	public void setToday() {
		if (mController != null) {
			mYearWheelView.setCurrentItem(calendarWrapper.getTodayYear() - calendarWrapper.getMinYear());
			mMonthWheelView.setCurrentItem(calendarWrapper.getTodayMonth());
			mDayWheelView.setCurrentItem(calendarWrapper.getTodayDay() - 1);
		}
	}

    public void setCalendarWrapper(CalendarWrapper calendarWrapper) {
        this.calendarWrapper = calendarWrapper;
    }

    public void setLocale(boolean english) {
        // The wheel position is written into the wrapper before the locale changes, so
        // onDateChanged moves the wheels from the date just read.
        calendarWrapper.set(calendarWrapper.getMinYear() + mYearWheelView.getCurrentItem(), mMonthWheelView.getCurrentItem(), mDayWheelView.getCurrentItem()+1);
        calendarWrapper.setLocale(english);
        onDateChanged();
    }

    public void setController(DatePickerController mController) {
		this.mController = mController;
	}
	
	public void setMetrics(DisplayMetrics mMetrics) {
		this.mMetrics = mMetrics;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Needs layout params to exist already, i.e. after inflation, or getLayoutParams returns null;
	 * the adapters also read the height kept here.
	 */
	public void setHeight(int yearWheelLayoutHeight) {
		this.mWheelLayoutHeight = yearWheelLayoutHeight;
		getLayoutParams().height = yearWheelLayoutHeight;
	}

	/**
	 * Needs setActivity first; it reads the resource as a raw float ratio.
	 */
	public float getFloatResource(int id) {
		TypedValue typedValue = new TypedValue();
		activity.getResources().getValue(id, typedValue, true);
		return typedValue.getFloat();
	}

	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of today's item
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            // Text in sp = wheel height * fl_wheel_text_size_ratio / scaledDensity; e.g. 700 *
            // 0.08 / 2.0 = 28.
            setTextSize((int) (mWheelLayoutHeight * getFloatResource(R.dimen.fl_wheel_text_size_ratio) / mMetrics.scaledDensity));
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
     * Numeric wheel adapter
     */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of today's item
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			// Same sizing as the month adapter, so all three wheels show text of one size.
			setTextSize((int) (mWheelLayoutHeight * getFloatResource(R.dimen.fl_wheel_text_size_ratio) / mMetrics.scaledDensity));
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
	
}
