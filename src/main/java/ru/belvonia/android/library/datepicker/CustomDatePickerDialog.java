/*
 * Shows a dialog pinned to the bottom of the screen that hosts a YearWheelLayout, with every size
 * derived from the screen height through float ratio resources. initialize, reached through
 * newInstance or onCreate, must run before the view is built, because it sets the activity,
 * metrics and dialog height that onCreateView reads. The Today and Select buttons write the wheel
 * position into the shared CalendarWrapper and notify the listener before dismissing. The toggle
 * switches the wheels between the ENG and HEB locales. Locale, date and margins go into the saved
 * bundle and are fed back into initialize when the system rebuilds the fragment.
 */
package ru.belvonia.android.library.datepicker;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Date;

import ru.belvonia.android.library.datepicker.interfaces.DatePickerController;
import ru.belvonia.android.library.datepicker.interfaces.OnDateSetListener;
import ru.belvonia.android.library.wheel.CalendarWrapper;

public class CustomDatePickerDialog extends DialogFragment implements View.OnClickListener, DatePickerController {

	/**
	 * The fully qualified class name, exposed for callers as a tag string.
	 */
	public static final String DIALOG_TAG = "ru.belvonia.android.library.datepicker.CustomDatePickerDialog";

	private OnDateSetListener mCallBack;
	/**
	 * Side margins in pixels, applied as header padding and kept across recreation.
	 */
	private int mApplicationLeftMargin;
	private int mApplicationRightMargin;
	/**
	 * The listener cast to Activity; it stays null until initialize runs, and onCreate uses that
	 * to spot an instance the system rebuilt.
	 */
	private Activity activity;
	private YearWheelLayout mYearPickerView;
	private CalendarWrapper calendarWrapper;
	/**
	 * Filled from the default display in initialize; heightPixels drives mDialogHeight, and
	 * scaledDensity turns pixel text sizes into sp.
	 */
	private DisplayMetrics mMetrics;
	/**
	 * Screen height times fl_date_picker_component_height_ratio; e.g. 1920 * 0.4 = 768 pixels.
	 */
	private int mDialogHeight;


	/**
	 * The system rebuilds the fragment through this constructor, and the instance cannot be used
	 * until initialize runs.
	 */
	public CustomDatePickerDialog() {
	}

	/**
	 * Creates a new dialog set up with the given listener, calendar, theme and side margins.
	 * The listener must be an {@link Activity}.
	 */
	public static CustomDatePickerDialog newInstance(OnDateSetListener callBack, CalendarWrapper calendarWrapper, int theme, int mApplicationLeftMargin, int mApplicationRightMargin) {
		CustomDatePickerDialog ret = new CustomDatePickerDialog();
		ret.initialize(callBack, calendarWrapper, theme, mApplicationLeftMargin, mApplicationRightMargin);
		return ret;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system through the no-argument constructor: initialize again from the
		// state saved below, with the new activity as the listener.
		if (activity == null && savedInstanceState != null) {
			// The saved flag picks ENG or HEB, then the saved instant is put back on the new
			// wrapper.
			CalendarWrapper wrapper = new CalendarWrapper(savedInstanceState.getBoolean("english") ? CalendarWrapper.CalendarLocale.ENG : CalendarWrapper.CalendarLocale.HEB);
			wrapper.setCalendarDate(new Date(savedInstanceState.getLong("date")));
			// margins[0] is the left margin and margins[1] the right, in the order
			// onSaveInstanceState writes them.
			int[] margins = savedInstanceState.getIntArray("margins");
			// getTheme is read after super.onCreate, which gives back the theme DialogFragment
			// saved from the earlier setStyle.
			initialize((OnDateSetListener) getActivity(), wrapper, getTheme(), margins[0], margins[1]);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads.
		outState.putBoolean("english", calendarWrapper.isEnglish());
		outState.putLong("date", calendarWrapper.getCalendarDate().getTime());
		outState.putIntArray("margins", new int[]{mApplicationLeftMargin, mApplicationRightMargin});
	}

	@Override
	public void onStart() {
		super.onStart();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The width fills the screen, and the height is the mDialogHeight worked out in
        // initialize.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, mDialogHeight);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_picker_dialog, null);

        // The header takes a ratio of the dialog height, and the buttons a ratio of the header;
        // e.g. 768 * 0.15 = 115, 115 * 0.6 = 69, so headerMarginTop = (115 - 69) / 2 = 23 centres
        // them vertically.
        int headerHeight = (int) (mDialogHeight * getFloatResource(activity, R.dimen.fl_date_picker_header_height_ratio));
        int buttonSize = (int) (headerHeight * getFloatResource(activity, R.dimen.fl_date_picker_header_component_height_ratio));
        int headerMarginTop = (headerHeight - buttonSize) / 2;

        View headerView = view.findViewById(R.id.headerLayout);

        headerView.getLayoutParams().height = headerHeight;
        // Plain padding is set on every API level, and relative padding from API 17 on, so start
        // and end follow the layout direction.
        headerView.setPadding(mApplicationLeftMargin, headerMarginTop, mApplicationRightMargin, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            headerView.setPaddingRelative(mApplicationLeftMargin, headerMarginTop, mApplicationRightMargin, 0);
        }

        // The metrics, activity and height must be given before onDateChanged below, because the
        // wheel adapters it creates read all three to size their text.
        mYearPickerView = (YearWheelLayout) view.findViewById(R.id.yearWheelLayout);
        mYearPickerView.setMetrics(mMetrics);
        mYearPickerView.setActivity(activity);
        mYearPickerView.setController(this);
        // The wheel area is the dialog height less one button row; setHeight also keeps this value
        // for the adapters' text size.
        mYearPickerView.setHeight(mDialogHeight - buttonSize);
        mYearPickerView.getLayoutParams().height = mDialogHeight - buttonSize;

        RelativeLayout.LayoutParams buttonLayoutLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.buttonLayout).getLayoutParams();
        buttonLayoutLayoutParams.height = buttonSize;

        TextView todayButton = (TextView) view.findViewById(R.id.todayDayPicker);
        todayButton.setOnClickListener(this);
        // setTextSize takes sp, so the pixel size buttonSize * ratio is divided by scaledDensity;
        // e.g. 69 * 0.4 / 3.0 = 9.2.
        todayButton.setTextSize((buttonSize * getFloatResource(activity, R.dimen.fl_date_picker_button_text_size_ratio) / mMetrics.scaledDensity));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) todayButton.getLayoutParams();
        // The end margin is set from API 17 on, and the right margin below is always set, for
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginEnd((int) (buttonSize * getFloatResource(activity, R.dimen.fl_date_picker_button_text_margin_ratio)));
        }
        layoutParams.rightMargin = (int) (buttonSize * getFloatResource(activity, R.dimen.fl_date_picker_button_text_margin_ratio));


        TextView selectButton = (TextView) view.findViewById(R.id.selectDayPicker);
        selectButton.setOnClickListener(this);
        selectButton.setTextSize((buttonSize * getFloatResource(activity, R.dimen.fl_date_picker_button_text_size_ratio) / mMetrics.scaledDensity));
        layoutParams = (RelativeLayout.LayoutParams) selectButton.getLayoutParams();
        // Mirrors the Today button: a start margin from API 17 on, plus a left margin always.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart((int) (buttonSize * getFloatResource(activity, R.dimen.fl_date_picker_button_text_margin_ratio)));
        }
        layoutParams.leftMargin = (int) (buttonSize * getFloatResource(activity, R.dimen.fl_date_picker_button_text_margin_ratio));

		ToggleButton toggle = (ToggleButton) view.findViewById(R.id.mySwitch);
        // The state is set before the listener is attached, so the starting value does not call
        // setLocale.
        toggle.setChecked(calendarWrapper.isEnglish());
		// Flipping the toggle keeps the current wheel position and redraws the wheels in the other
		// locale.
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mYearPickerView.setLocale(isChecked);
			}
		});

        RelativeLayout.LayoutParams mySwitchLayoutParams = (RelativeLayout.LayoutParams) toggle.getLayoutParams();
        mySwitchLayoutParams.height = buttonSize;

		// Dialog and wheels share this one wrapper: getDate writes into it, and getSelectedDay
		// returns the same object.
		mYearPickerView.setCalendarWrapper(calendarWrapper);

        // Builds the adapters and moves the wheels to the wrapper's date; it needs the controller
        // set above, and does nothing without it.
        mYearPickerView.onDateChanged();
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// The feature is requested here, before DialogFragment sets the returned view as the
		// dialog's content.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dims what lies behind to half strength; this works with the FLAG_DIM_BEHIND added above.
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		
		// An outside tap dismisses the dialog, and the listener still hears of it through
		// onDismiss.
		getDialog().setCanceledOnTouchOutside(true);

		return view;
	}
	
	/**
	 * Keeps the margins and listener, measures the default display and derives mDialogHeight.
	 * callBack must be an Activity: any other type makes the cast throw ClassCastException, and
	 * null fails at getWindowManager.
	 */
	public void initialize(OnDateSetListener callBack, CalendarWrapper calendarWrapper, int theme, int mApplicationLeftMargin, int mApplicationRightMargin) {
		this.mApplicationLeftMargin = mApplicationLeftMargin;
		this.mApplicationRightMargin = mApplicationRightMargin;
		this.activity = (Activity) callBack;
		this.mMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

		mDialogHeight = (int) (mMetrics.heightPixels * getFloatResource(activity, R.dimen.fl_date_picker_component_height_ratio));
        this.calendarWrapper 	= calendarWrapper;
		this.mCallBack 			= callBack;
		// The style is set before onCreate, so the dialog is built with this theme.
		setStyle(STYLE_NORMAL, theme);
	}
	
	
	public void setYearRange(int startYear, int endYear, int startMonth, int startDay) {
		// Needs initialize to have set calendarWrapper; until then the field is null.
		calendarWrapper.setYearRange(startYear, endYear, startMonth, startDay);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog){
		// notify at dismiss
		super.onDismiss(dialog);
		// Every dismissal is reported, whether it follows onDateSet, an outside tap or the back
		// key.
		if (mCallBack != null) {
			mCallBack.onDismiss(this);
		}
	}
	

    @Override
	public void onClick(View v) {
        // Both buttons call getDate before onDateSet, so the listener reads the chosen date from
        // getSelectedDay; Today first moves the wheels to today.
        if (v.getId() == R.id.selectDayPicker) {
            tryVibrate();
            mYearPickerView.getDate();
            if (mCallBack != null) {
                mCallBack.onDateSet(CustomDatePickerDialog.this);
            }
            // dismiss leads to onDismiss, so the listener gets onDateSet and then onDismiss.
            dismiss();
        } else if (v.getId() == R.id.todayDayPicker) {
            tryVibrate();
            mYearPickerView.setToday();
            mYearPickerView.getDate();
            if (mCallBack != null) {
                mCallBack.onDateSet(CustomDatePickerDialog.this);
            }
            dismiss();
        }
    }

    @Override
    public void tryVibrate() {
    }

    @Override
    public CalendarWrapper getSelectedDay() {
        return calendarWrapper;
    }

    /**
     * Reads the resource as a raw float, which fits the ratio dimens used above; the true flag
     * makes references resolve to their final value.
     */
    private float getFloatResource(Activity activity, int id) {
        TypedValue typedValue = new TypedValue();
        activity.getResources().getValue(id, typedValue, true);
        return typedValue.getFloat();
    }
}
