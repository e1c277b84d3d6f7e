/*
 * Fills the nine day slots of a HistoryData, indexes 0 to 8, on a background thread, loading the
 * days nearest the current index first. Each day runs its own request against the database with a
 * shared Gson that has LinksAdapter registered. A day whose request returns true, while the worker
 * is not interrupted, is posted to the handler with its code. The sign of shift picks which slots
 * load: forward, all, or backward. Starting a new run interrupts and waits for the previous
 * worker.
 */
package org.fenvotra.history.db.executors;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.fenvotra.history.dto.Links;
import org.fenvotra.history.dto.adapters.LinksAdapter;
import org.fenvotra.history.handlers.MessageHandler;
import org.fenvotra.history.models.HebrewDate;
import org.fenvotra.history.models.HistoryData;

public class GetWeeklyInfo {

    private final SQLiteDatabase mDataBase;
    private final MessageHandler mHandler;
    /**
     * Built once here and reused by every run.
     */
    private final Gson gson;
    private Thread thread;

    public GetWeeklyInfo(SQLiteDatabase dataBase, MessageHandler handler) {
        mDataBase = dataBase;
        mHandler = handler;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Links.class, new LinksAdapter());
        gson = gsonBuilder.create();
    }

    public void execute(final HistoryData historyData, final int shift) {
        // Joining before the field is replaced means the old worker has ended before the new one
        // starts.
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {

            }
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // 1: loading started
                mHandler.sendMessage(1, null);
                if (shift > 0) {
                    // Example: with index 4, slot 5 is loaded and posted, then 6, 7 and 8 are
                    // loaded without being posted.
                    final int prevDay = historyData.getDayIndex(), nextDay = prevDay + 1;
                    HebrewDate nextItem = historyData.getHebrewDates(nextDay);
                    // 5: next day loaded
                    if (nextItem.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                        mHandler.sendMessage(5, nextItem);
                    // These loads have no interrupt check of their own; an interrupt only
                    // suppresses the messages.
                    for (int i = nextDay + 1; i < 9; ++i) {
                        HebrewDate item = historyData.getHebrewDates(i);
                        item.executeRequest(mDataBase, gson);
                    }

                } else if (shift == 0) {
                    int central = historyData.getDayIndex();
                    HebrewDate item = historyData.getHebrewDates(central);
                    // 4: central day loaded
                    if (item.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                        mHandler.sendMessage(4, item);
                    item = historyData.getHebrewDates(central - 1);
                    // 3: previous day loaded
                    if (item.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                        mHandler.sendMessage(3, item);
                    item = historyData.getHebrewDates(central + 1);
                    if (item.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                        mHandler.sendMessage(5, item);
                    // With central 4 this covers 0, 1 and 2, and the next loop covers 6, 7 and 8,
                    // so after 4, 3 and 5 each slot is loaded once.
                    for (int i = 0; i < central - 1; ++i) {
                        item = historyData.getHebrewDates(i);
                        item.executeRequest(mDataBase, gson);
                    }
                    for (int i = central + 2; i < 9; ++i) {
                        item = historyData.getHebrewDates(i);
                        item.executeRequest(mDataBase, gson);
                    }
                } else {
                    // Example: with index 4, slot 3 is loaded and posted, then slots 0, 1 and 2.
                    int prevDay = historyData.getDayIndex() - 1;
                    HebrewDate prevItem = historyData.getHebrewDates(prevDay);
                    if (prevItem.executeRequest(mDataBase, gson) && !Thread.currentThread().isInterrupted())
                        mHandler.sendMessage(3, prevItem);
                    for (int i = 0; i < prevDay; ++i) {
                        HebrewDate item = historyData.getHebrewDates(i);
                        item.executeRequest(mDataBase, gson);
                    }
                }

                // 2: loading finished
                if (!Thread.currentThread().isInterrupted())
                    mHandler.sendMessage(2, null);
            }
        });
        thread.start();
    }

    public void interrupt() {
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            try {
                // join blocks the caller until the worker has finished its current run.
                thread.join();
            } catch (InterruptedException e) {

            }
        }
    }
}
