/*
 * Shows history for a date in an infinite pager of three JewishHistoryModel pages: previous day,
 * current day and next day, filled with HebrewDate data from a HistoryData object. init opens the
 * database, creates a MessageHandler and builds HistoryData from both, so it must run before
 * onCreateView and onResume. A swipe shifts the calendar date and refreshes the pages, and
 * background results and weekly-summary picks arrive through handleMessage codes. The footer text
 * opens a WeeklySummaryDialog. Detaching interrupts HistoryData and closes the database.
 */
package org.fenvotra.history.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.R;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.handlers.IMessageHandler;
import org.fenvotra.history.handlers.MessageHandler;
import org.fenvotra.history.library.interfaces.IToolBarInterface;
import org.fenvotra.history.models.HebrewDate;
import org.fenvotra.history.models.HistoryData;
import org.fenvotra.history.models.JewishHistoryModel;
import org.fenvotra.infiniteviewpager.adapter.InfinitePagerAdapter;
import org.fenvotra.infiniteviewpager.interfaces.IInfiniteViewPagerModel;
import org.fenvotra.infiniteviewpager.widget.InfiniteViewPager;

import ru.belvonia.android.library.wheel.CalendarWrapper;

public class JewishHistoryFragment extends BaseFragmentJH implements IMessageHandler, DialogInterface.OnDismissListener, View.OnClickListener {

    private CalendarWrapper mCalendarWrapper;
    /**
     * Index 0 holds the previous day, 1 the shown day and 2 the next day, matching the fills in
     * refreshHistoricallyData and in handleMessage code 6.
     */
    private JewishHistoryModel[] mCalendarPageModel;
    private PageAdapter mAdapter;
    private HistoryData mHistoryData;
    private WeeklySummaryDialog mWeeklySummaryDialog;
    private ProgressBar mFooterProgressBar;
    private View mFooterText;
    private SQLiteDatabase mDataBase;
    private MessageHandler mHandler;

    public JewishHistoryFragment() {
        mLayoutId = R.layout.swipeifinite_layout;
    }

    @Override
    public void init(Context context, Toolbar toolbar, IToolBarInterface toolbarInteraction, String headerTitle) {
        super.init(context, toolbar, toolbarInteraction, headerTitle);
        // The order matters: getCalendar needs mApplication from super.init, and setWeeklyInfo
        // needs both mDataBase and mHandler set first.
        setCalendarWrapper(mApplication.getCalendar());
        setDataBase();
        setHandler();
        setWeeklyInfo();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            mToolBar.findViewById(R.id.status_bar_calendar_layout).setVisibility(View.VISIBLE);
            mToolBar.findViewById(R.id.status_bar_calendar).setVisibility(View.VISIBLE);
            mToolBar.findViewById(R.id.status_bar_webview).setVisibility(View.INVISIBLE);
            mToolBar.findViewById(R.id.status_bar_calendar_layout).setOnClickListener(this);
            mToolBar.findViewById(R.id.status_bar_calendar).setOnClickListener(this);

            // A new dialog is created each time the view is built, and it shares this fragment's
            // HistoryData and handler.
            setWeeklySummaryDialog(WeeklySummaryDialog.newInstance(getActivity(), this, R.style.WeeklySummaryDialogTheme, getHistoryData(), getHandler()));

            InfiniteViewPager mViewPager = (InfiniteViewPager) view.findViewById(R.id.viewpager);

            // Exactly three models are built, because refreshHistoricallyData and handleMessage
            // write to indices 0 to 2.
            mCalendarPageModel = new JewishHistoryModel[3];
            for (int index = 0; index < mCalendarPageModel.length; index++) {
                mCalendarPageModel[index] = new JewishHistoryModel(getActivity(), mApplication, mCalendarWrapper);
            }
            // The footer height is set on the existing layout params, so it applies at the first
            // layout pass.
            view.findViewById(R.id.footerLayout).getLayoutParams().height = ApplicationWrapper.WEEKLYSUMMARY_FOOTER_HEIGHT;
            mFooterProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mFooterProgressBar.setVisibility(View.VISIBLE);
            mFooterProgressBar.getIndeterminateDrawable().setColorFilter(0xFF936855, PorterDuff.Mode.MULTIPLY);
            mFooterText = view.findViewById(R.id.footer_text);
            // The footer text starts hidden behind the spinner until handleMessage code 2 reveals
            // it.
            mFooterText.setVisibility(View.GONE);
            mFooterText.setOnClickListener(this);
            ((TextView) mFooterText).setTextSize(ApplicationWrapper.WEEKLYSUMMARY_FOOTER_TEXT_SIZE);

            mAdapter = new PageAdapter(inflater, mCalendarPageModel);
            mViewPager.setAdapter(mAdapter);
        } else {
            throwException(LAYOUT_INITIALIZATION_ERROR, getClass().getName());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The offset is 0 here, so when refreshData returns true neither offset branch fills a
        // page. When it returns false, all three pages are filled from the current day index.
        refreshHistoricallyData(mCalendarWrapper.getCalendarDate(), 0);
    }

    @Override
    public void onDetach() {
        // HistoryData was built with this database, so its work is interrupted before the
        // connection is closed.
        cancelAsyncTask();
        closeDataBase();
        super.onDetach();
    }

    public void setWeeklySummaryDialog(WeeklySummaryDialog dialog) {
        mWeeklySummaryDialog = dialog;
    }

    /**
     * When refreshData returns true, execute runs with the offset, and the pages around
     * getDayIndex are refilled, with the side the swipe moved toward set to null. For example,
     * with offset 1 and index 3, page 0 gets day 2, page 1 gets day 3 and page 2 gets null. A
     * false result refills all three pages from the existing data. Each path that fills the middle
     * page also resets the pager to item 1.
     */
    private void refreshHistoricallyData(Date date, int offset) {
        if (mHistoryData.refreshData(date, offset)) {
            mHistoryData.execute(offset);
            int index = mHistoryData.getDayIndex();
            if (offset > 0) {
                mCalendarPageModel[0].fillContent(mHistoryData.getHebrewDates(index - 1));
                mCalendarPageModel[1].fillContent(mHistoryData.getHebrewDates(index));
                mAdapter.setCurrentItem(1);
                mCalendarPageModel[2].fillContent(null);
            } else if (offset < 0) {
                mCalendarPageModel[0].fillContent(null);
                mCalendarPageModel[1].fillContent(mHistoryData.getHebrewDates(index));
                mAdapter.setCurrentItem(1);
                mCalendarPageModel[2].fillContent(mHistoryData.getHebrewDates(index + 1));
            }
        } else {
            int index = mHistoryData.getDayIndex();
            mCalendarPageModel[0].fillContent(mHistoryData.getHebrewDates(index - 1));
            mCalendarPageModel[1].fillContent(mHistoryData.getHebrewDates(index));
            mAdapter.setCurrentItem(1);
            mCalendarPageModel[2].fillContent(mHistoryData.getHebrewDates(index + 1));
        }
    }

    @Override
    public void handleMessage(int whatInfo, Object object) {
        // Codes 1 and 2 switch the footer between spinner and text. Codes 3 to 5 each fill one
        // page with the HebrewDate carried in object, and code 6 jumps to a picked day. The null
        // checks cover messages that arrive before onCreateView has assigned the footer views.
        switch (whatInfo) {
            case 1:
                // async task started
                if (mFooterText != null) {
                    mFooterText.setVisibility(View.INVISIBLE);
                }
                if (mFooterProgressBar != null) {
                    mFooterProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // async task finished
                if (mFooterText != null) {
                    mFooterText.setVisibility(View.VISIBLE);
                }
                if (mFooterProgressBar != null) {
                    mFooterProgressBar.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                mCalendarPageModel[0].fillContent((HebrewDate) object);
                break;
            case 4:
                mCalendarPageModel[1].fillContent((HebrewDate) object);
                break;
            case 5:
                mCalendarPageModel[2].fillContent((HebrewDate) object);
                break;
            case 6:
                // a day was picked in the weekly summary
                int dayIndex = (int) object;
                getHistoryData().setDayIndex(dayIndex);
                // The calendar is moved to the picked day so that later swipes shift from it
                // rather than from the old date.
                mCalendarWrapper.setCalendarDate(getHistoryData().getHebrewDates(dayIndex).getDate());
                mCalendarPageModel[1].fillContent(getHistoryData().getHebrewDates(dayIndex));
                mCalendarPageModel[0].fillContent(getHistoryData().getHebrewDates(dayIndex - 1));
                mCalendarPageModel[2].fillContent(getHistoryData().getHebrewDates(dayIndex + 1));
                break;
            default:
                break;
        }
    }

    private void cancelAsyncTask() {
        if (mHistoryData != null) {
            mHistoryData.interrupt();
        }
    }

    private void closeDataBase() {
        // This pairs with the openDatabase call in setDataBase through the same DatabaseManager
        // singleton.
        DatabaseManager.getInstance().closeDatabase();
    }

    public HistoryData getHistoryData() {
        return mHistoryData;
    }

    public MessageHandler getHandler() {
        return mHandler;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This restores the footer click listener that onClick cleared, so the dialog can't be
        // opened again while it is already showing.
        mFooterText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A footer tap opens the weekly summary and disables further footer taps until onDismiss.
        // Any other view is handed to the base class.
        if (v.getId() == R.id.footer_text) {
            mFooterText.setOnClickListener(null);
            mWeeklySummaryDialog.show(getActivity().getSupportFragmentManager(), WeeklySummaryDialog.DIALOG_TAG);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean isToolBarComponent(View v) {
        // Only the two calendar views count as toolbar components; every other id, including the
        // footer, returns false.
        switch (v.getId()) {
            case R.id.status_bar_calendar_layout:
            case R.id.status_bar_calendar:
                return true;
            default:
                return false;
        }
    }

    private void setCalendarWrapper(CalendarWrapper calendarWrapper) {
        mCalendarWrapper = calendarWrapper;
    }

    private void setDataBase() {
        mDataBase = DatabaseManager.getInstance().openDatabase();
    }

    private void setHandler() {
        mHandler = new MessageHandler(this);
    }

    private void setWeeklyInfo() {
        mHistoryData = new HistoryData(mDataBase, mHandler);
    }

    /**
     * An adapter over the three page models. It turns the base pager's page shifts into calendar
     * date moves followed by a page refresh.
     */
    private class PageAdapter extends InfinitePagerAdapter {
        public PageAdapter(LayoutInflater inflater, IInfiniteViewPagerModel[] pages) {
            super(inflater, pages);
        }

        @Override
        public void initModels() {
            for (int i = 0; i < mPageModel.length; i++) {
                // Each model gets its position as its index, from 0 to 2.
                mPageModel[i].init(i);
            }
        }

        @Override
        protected void shiftModels(int offset) {
            // A zero offset means the pager did not move, so the date and the pages stay as they
            // are. Otherwise the date moves by offset before the pages are refilled for the new
            // date.
            if (offset != 0) {
                mCalendarWrapper.shiftDate(offset);
                refreshHistoricallyData(mCalendarWrapper.getCalendarDate(), offset);
            }
        }

        public void setCurrentItem(int item) {
            // Passing false jumps to the item without the smooth-scroll animation, which keeps the
            // recentering onto the middle page invisible.
            mViewPager.setCurrentItem(item, false);
        }
    }
}
