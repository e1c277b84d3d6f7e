/*
 * Tests CustomDatePickerDialog under Robolectric by showing it from a small host activity and
 * working its month, day and year wheels with item settings, simulated touch drags and button
 * clicks. The host activity is the dialog's listener: it keeps the last chosen date as a
 * yyyy-MM-dd string and counts dismissals, and the tests assert on those two fields. The main
 * looper is idled after each show, touch or click so that fragment transactions and wheel
 * scrolling finish before anything is checked. One test covers a drag-and-select followed by the
 * Hebrew switch and the Today button, one covers recreation, and one covers clamping the day to
 * the month's length.
 */
package ru.belvonia.android.library.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.fenvotra.history.FreshProcess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.belvonia.android.library.datepicker.interfaces.OnDateSetListener;
import ru.belvonia.android.library.wheel.CalendarWrapper;
import ru.belvonia.android.library.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class CustomDatePickerDialogTest {

    /** Opens the picker as the README shows. */
    public static class PickerActivity extends Activity implements OnDateSetListener {
        /**
         * Last date handed to onDateSet, formatted in the Gregorian calendar as yyyy-MM-dd; it
         * stays null until a date is set.
         */
        String mPicked;
        /**
         * Counts onDismiss calls over the activity's whole life, so it keeps rising when a second
         * dialog is opened.
         */
        int mDismissed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is already in place when the window is
            // built.
            setTheme(android.R.style.Theme_Material_Light);
            super.onCreate(savedInstanceState);
        }

        void openPicker() {
            // Registers the activity as the listener with an English CalendarWrapper and shows the
            // dialog under DIALOG_TAG, which is the tag open() and the recreation test use to find
            // it again.
            CustomDatePickerDialog.newInstance(this, new CalendarWrapper(CalendarWrapper.CalendarLocale.ENG),
                    android.R.style.Theme_Material_Light_Panel, 0, 0)
                    .show(getFragmentManager(), CustomDatePickerDialog.DIALOG_TAG);
        }

        @Override
        public void onDateSet(CustomDatePickerDialog dialog) {
            mPicked = new SimpleDateFormat("yyyy-MM-dd").format(dialog.getSelectedDay().getCalendarDate());
        }

        @Override
        public void onDismiss(CustomDatePickerDialog dialog) {
            mDismissed++;
        }
    }

    private PickerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        // setup() takes the activity through create, start and resume, so each test gets a fresh,
        // resumed host.
        mActivity = Robolectric.buildActivity(PickerActivity.class).setup().get();
    }

    /** Opens the picker and returns its view; the wheels are child 0 of it: month, day, year. */
    private View open() {
        mActivity.openPicker();
        // The fragment transaction started by show() is not run at once; idling lets it run so
        // that findFragmentByTag and getView return the dialog.
        idle();
        return ((CustomDatePickerDialog) mActivity.getFragmentManager()
                .findFragmentByTag(CustomDatePickerDialog.DIALOG_TAG)).getView();
    }

    private static WheelView wheel(View picker, int index) {
        // The wheels sit in the first child of the yearWheelLayout view.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.yearWheelLayout)).getChildAt(0);
        return (WheelView) wheels.getChildAt(index);
    }

    /** The item view drawn across the wheel's middle. */
    private static TextView centre(WheelView wheel) {
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View item = wheel.getChildAt(i);
            // A child is chosen when its span holds the wheel's midpoint: top <= h/2 < bottom. For
            // example, with a height of 300 the item from 120 to 180 matches. If no child spans
            // the midpoint, the method returns null.
            if (item.getTop() <= wheel.getHeight() / 2 && item.getBottom() > wheel.getHeight() / 2) {
                return (TextView) item;
            }
        }
        return null;
    }

    private static void idle() {
        // Moves the paused looper's clock on by 2 seconds and runs every task that falls due, so
        // animations and posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void touch(View view, int action, long downTime, float y) {
        // Every event shares the gesture's down time and uses the current uptime as its event
        // time, with x at the view's horizontal centre.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0));
        // The 20 ms idle also moves SystemClock on, so successive events in a gesture are 20 ms
        // apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void pickTodayHebrewAndDismiss() {
        View picker = open();
        WheelView month = wheel(picker, 0);
        // Drag the month wheel up by 2.3 items and let go: it settles two months on.
        int itemHeight = centre(month).getHeight();
        float y = month.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(month, MotionEvent.ACTION_DOWN, down, y);
        for (int step = 1; step <= 4; step++) {
            // The four moves go 0.575, 1.15, 1.725 and 2.3 item heights up from the centre.
            touch(month, MotionEvent.ACTION_MOVE, down, y - step * 0.575f * itemHeight);
        }
        // A 300 ms pause is followed by a move to the same y, so the release comes after a stretch
        // with no movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(month, MotionEvent.ACTION_MOVE, down, y - 2.3f * itemHeight);
        touch(month, MotionEvent.ACTION_UP, down, y - 2.3f * itemHeight);
        idle();
        // The picker starts on the current month, and the wheel is expected to wrap: starting in
        // November (10) gives (10 + 2) % 12 = 0, January.
        int expectedMonth = (Calendar.getInstance().get(Calendar.MONTH) + 2) % 12;
        assertEquals(expectedMonth, month.getCurrentItem());
        assertEquals(new CalendarWrapper(CalendarWrapper.CalendarLocale.ENG).getMonth()[expectedMonth], centre(month).getText());
        // Items are zero-based: day item 9 is the 10th, and year item 100 is 2000 because item 0
        // is 1900.
        wheel(picker, 1).setCurrentItem(9);
        wheel(picker, 2).setCurrentItem(2000 - 1900);
        picker.findViewById(R.id.selectDayPicker).performClick();
        idle();
        // Calendar months are zero-based, so expectedMonth 0 gives "2000-01-10".
        assertEquals(String.format("2000-%02d-10", expectedMonth + 1), mActivity.mPicked);
        assertEquals(1, mActivity.mDismissed);

        picker = open();
        // Clicking the switch moves the wheels to the Hebrew calendar, whose month item 0 is
        // Tishrei.
        picker.findViewById(R.id.mySwitch).performClick();
        month = wheel(picker, 0);
        month.setCurrentItem(0);
        assertEquals("Tishrei", centre(month).getText());
        picker.findViewById(R.id.todayDayPicker).performClick();
        idle();
        // Even after switching to Hebrew, the listener formats getCalendarDate() as a Gregorian
        // date, so Today gives the system date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), mActivity.mPicked);
        assertEquals(2, mActivity.mDismissed);
    }

    @Test
    public void pickerShownInHebrewComesBackAfterRecreation() {
        // A separate controller is built here because recreate() needs one.
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class).setup();
        mActivity = controller.get();
        assertTrue(new CalendarWrapper(CalendarWrapper.CalendarLocale.ENG).isEnglish());
        open().findViewById(R.id.mySwitch).performClick();
        // Recreation rebuilds the activity; the dialog comes back through the fragment manager and
        // must still be in Hebrew.
        controller.recreate();
        mActivity = controller.get();
        idle();
        CustomDatePickerDialog dialog = (CustomDatePickerDialog) mActivity.getFragmentManager().findFragmentByTag(CustomDatePickerDialog.DIALOG_TAG);
        assertFalse(dialog.getSelectedDay().isEnglish());
        assertEquals("Hebrew", ((TextView) dialog.getView().findViewById(R.id.mySwitch)).getText().toString());
        dialog.getView().findViewById(R.id.selectDayPicker).performClick();
        // No idle comes before this assertion, so it relies on onDateSet being called inside
        // performClick.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), mActivity.mPicked);
    }

    @Test
    public void dayRangeFollowsMonthAndYear() {
        View picker = open();
        WheelView month = wheel(picker, 0);
        WheelView day = wheel(picker, 1);
        WheelView year = wheel(picker, 2);
        // 2024 is a leap year, and day item 30 in January is the 31st.
        year.setCurrentItem(2024 - 1900);
        month.setCurrentItem(0);
        day.setCurrentItem(30);
        month.setCurrentItem(3);
        // April has 30 days, so day item 30 is clamped to 29.
        assertEquals(29, day.getCurrentItem());
        month.setCurrentItem(1);
        // February 2024 has 29 days, so the day becomes item 28.
        assertEquals(28, day.getCurrentItem());
        year.setCurrentItem(2023 - 1900);
        // February 2023 has 28 days, so the day becomes item 27, which is the 2023-02-28 expected
        // below.
        assertEquals(27, day.getCurrentItem());
        picker.findViewById(R.id.selectDayPicker).performClick();
        assertEquals("2023-02-28", mActivity.mPicked);
    }
}
