/*
 * Keeps a nine-day window of HebrewDate objects around a chosen day and loads their history on a
 * background thread, reporting progress through the message handler. refreshData must run first.
 * It sets the date to midnight, records its day of week as the index into the window, and rebuilds
 * the window only when the day falls outside it, reusing two entries when moving a week forward or
 * back. execute then queries the days nearest that index first and the rest afterwards,
 * interrupting and waiting for any previous loader before starting.
 */
package org.fenvotra.history.models;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;

import org.fenvotra.history.dto.Links;
import org.fenvotra.history.dto.adapters.LinksAdapter;
import org.fenvotra.history.handlers.MessageHandler;

public class HistoryData {

    /**
     * Slot 0 is the Saturday before the week, slots 1 to 7 are Sunday to Saturday (matching
     * Calendar.DAY_OF_WEEK values 1 to 7), and slot 8 is the following Sunday.
     */
    private HebrewDate[] mHebrewDates;

    /**
     * Shared scratch calendar, changed by every refreshData call.
     */
    private final Calendar calendar = Calendar.getInstance();
    private Thread thread;
    private final SQLiteDatabase mDataBase;
    private final MessageHandler mHandler;
    private final Gson gson;

    /**
     * Day-of-week value from 1 (Sunday) to 7 (Saturday), used directly as the slot index of the
     * current day.
     */
    private int mDayIndex;

    public HistoryData(SQLiteDatabase dataBase, MessageHandler handler) {
        mDataBase = dataBase;
        mHandler = handler;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Links.class, new LinksAdapter());
        this.gson = gsonBuilder.create();

        mHebrewDates = new HebrewDate[9];
    }

    /**
     * @param typeChange 1: следующий день; 0: такой же день; -1: предыдущий день
     */
    public boolean refreshData(Date currentDate, int typeChange) {
        calendar.setTime(currentDate);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        mDayIndex = calendar.get(Calendar.DAY_OF_WEEK);

        // The window is rebuilt when it is unset or the day lies outside Sunday slot 1 to Saturday
        // slot 7. Both sides are midnight timestamps, so equal days compare equal.
        boolean change = (mHebrewDates[1] == null || mHebrewDates[7] == null)
                || (calendar.getTimeInMillis() < mHebrewDates[1].getDate().getTime() || calendar.getTimeInMillis() > mHebrewDates[7].getDate().getTime());

        if (change) {
            // Forward: the old Saturday and next Sunday become slots 0 and 1, and slots 2 to 8 are
            // built starting from Monday. For a Sunday (index 1) the calendar moves 1 day ahead to
            // Monday.
            if (typeChange > 0) {
                mHebrewDates[0] = mHebrewDates[7];
                mHebrewDates[1] = mHebrewDates[8];

                calendar.add(Calendar.DAY_OF_WEEK, -mDayIndex + Calendar.MONDAY);
                for (int i = Calendar.MONDAY; i < 9; i++) {
                    mHebrewDates[i] = new HebrewDate(calendar);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else {
                if (typeChange == 0) {
                    // Full rebuild from the Saturday before. For a Wednesday (index 4) the
                    // calendar goes back 4 days, so slot 4 lands on that Wednesday.
                    calendar.add(Calendar.DAY_OF_WEEK, -mDayIndex);

                    for (int i = 0; i < 9; i++) {
                        mHebrewDates[i] = new HebrewDate(calendar);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                } else {
                    // Backward: the old slots 0 and 1 become the new Saturday slot 7 and
                    // next-Sunday slot 8, and slots 0 to 6 are built from the Saturday before the
                    // new week.
                    mHebrewDates[7] = mHebrewDates[0];
                    mHebrewDates[8] = mHebrewDates[1];

                    calendar.add(Calendar.DAY_OF_WEEK, -mDayIndex);
                    for (int i = 0; i < 7; i++) {
                        mHebrewDates[i] = new HebrewDate(calendar);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
            }
        }
        return change;
    }


    /**
     * @param shift больше 0: загрузка после сдвига вперёд;
     *              0: загрузка текущего дня и соседних;
     *              меньше 0: загрузка после сдвига назад
     */
    public void execute(final int shift) {
        // Interrupting and joining the previous loader stops it before a new one refills the same
        // HebrewDate lists.
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Message 1 is sent at the start, and message 2 only when the run ends without
                // interruption. Messages 4, 3 and 5 carry the current, previous and next day once
                // each of those is fully loaded.
                mHandler.sendMessage(1, null);
                int beginCounter, index;
                HebrewDate hebrewDate;
                // After a forward shift, only the day after the index and the slots beyond it are
                // loaded.
                if (shift > 0) {
                    beginCounter = getDayIndex() + 1;
                    hebrewDate = getHebrewDates(beginCounter);
                    if (hebrewDate.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                        mHandler.sendMessage(5, hebrewDate);
                    for (int i = beginCounter + 1; i < 9; i++) {
                        hebrewDate = getHebrewDates(i);
                        hebrewDate.executeRequest(mDataBase, gson);
                    }
                } else {
                    // All nine slots are loaded. For index 4 the order is 4, 3, 5, then 0 to 2,
                    // then 6 to 8.
                    if (shift == 0) {
                        index = getDayIndex();
                        hebrewDate = getHebrewDates(index);
                        if (hebrewDate.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                            mHandler.sendMessage(4, hebrewDate);
                        beginCounter = index - 1;
                        hebrewDate = getHebrewDates(beginCounter);
                        if (hebrewDate.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                            mHandler.sendMessage(3, hebrewDate);
                        hebrewDate = getHebrewDates(index + 1);
                        if (hebrewDate.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                            mHandler.sendMessage(5, hebrewDate);
                        for (int i = 0; i < beginCounter; i++) {
                            hebrewDate = getHebrewDates(i);
                            hebrewDate.executeRequest(mDataBase, gson);
                        }
                        for (int i = index + 2; i < 9; i++) {
                            hebrewDate = getHebrewDates(i);
                            hebrewDate.executeRequest(mDataBase, gson);
                        }
                    } else {
                        // After a backward shift, the day before the index is reported first, then
                        // slots 0 up to it are loaded.
                        beginCounter = getDayIndex() - 1;
                        hebrewDate = getHebrewDates(beginCounter);
                        if (hebrewDate.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                            mHandler.sendMessage(3, hebrewDate);
                        for (int i = 0; i < beginCounter; i++) {
                            hebrewDate = getHebrewDates(i);
                            hebrewDate.executeRequest(mDataBase, gson);
                        }
                    }
                }
                if (!Thread.currentThread().isInterrupted())
                    mHandler.sendMessage(2, null);
            }
        });
        thread.start();
    }

    public void interrupt() {
        // A thread whose interrupt flag is already set is not interrupted or joined again.
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Indexes outside 0 to 8 return null.
     */
    public HebrewDate getHebrewDates(int dayIndex) {
        if (dayIndex >= 0 && dayIndex <= 8)
            return mHebrewDates[dayIndex];
        else
            return null;
    }

    public int getDayIndex() {
        return mDayIndex;
    }

    /**
     * Changes which slot the next execute treats as the current day, without rebuilding the
     * window.
     */
    public void setDayIndex(int index) {
        mDayIndex = index;
    }
}
