/*
 * Loads today's entries on a background thread: the current date is converted to the Hebrew
 * calendar, and its day and month fill the query template. Each row's title, content and JSON
 * links become a ContentItem. The finished list is posted to the handler as the message object.
 * execute stops and waits for any earlier worker before starting a new one. interrupt only signals
 * the worker, which checks the flag between steps and then posts nothing.
 */
package org.fenvotra.history.db.executors;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.util.HebrewCalendar;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;

import org.fenvotra.history.db.DatabaseHelper;
import org.fenvotra.history.dto.Links;
import org.fenvotra.history.dto.adapters.LinksAdapter;
import org.fenvotra.history.handlers.MessageHandler;
import org.fenvotra.history.models.JewishHistoryModel;

public class GetDateInfo {
    private final SQLiteDatabase dataBase;
    private final MessageHandler handler;
    /**
     * Written by the calling thread and cleared by the worker at the end of run, so it is
     * volatile.
     */
    private volatile Thread thread;
    private boolean executed;

    public GetDateInfo(SQLiteDatabase dataBase, MessageHandler handler) {
        this.dataBase = dataBase;
        this.handler = handler;
    }

    public void execute() {
        // The worker clears the field when it ends, so it is read once.
        Thread running = thread;
        if (running != null) {
            running.interrupt();
            try {
                // Waiting here means the earlier worker has ended before the new one starts, so
                // its list cannot be posted after the new one's.
                running.join();
            } catch (InterruptedException ignored) {
            }
        }
        executed = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<JewishHistoryModel.ContentItem> contentItems = new ArrayList<>();
                HebrewCalendar dateTime = new HebrewCalendar();
                dateTime.setTime(new Date());
                int day = dateTime.get(HebrewCalendar.DAY_OF_MONTH);
                // MONTH is zero-based, so the month at index 0 is passed to the query as 1.
                int month = dateTime.get(HebrewCalendar.MONTH) + 1;
                String query = String.format(DatabaseHelper.queryTemplate, day, month);
                // Each return on interrupt skips both the message and the clearing of the field. A
                // later execute then joins a thread that has already ended, which returns at once.
                if (Thread.currentThread().isInterrupted()) return;
                Cursor cursor = null;
                try {
                    cursor = dataBase.rawQuery(query, null);
                    if (Thread.currentThread().isInterrupted()) return;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Links.class, new LinksAdapter());
                    Gson gson = gsonBuilder.create();
                    if (Thread.currentThread().isInterrupted()) return;
                    while (cursor.moveToNext()) {
                        if (Thread.currentThread().isInterrupted()) return;
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        String linksJson = cursor.getString(cursor.getColumnIndex("links"));
                        // LinksAdapter flattens every array in the stored JSON object into one
                        // list of links.
                        Links links = gson.fromJson(linksJson, Links.class);

                        JewishHistoryModel.ContentItem contentItem = new JewishHistoryModel.ContentItem(
                                title,
                                content,
                                links.getLinks()
                        );
                        contentItems.add(contentItem);
                    }
                } finally {
                    // Once opened, the cursor is closed on every exit, including the early returns
                    // inside the loop.
                    if (cursor != null) cursor.close();
                }
                if (!Thread.currentThread().isInterrupted()) {
                    Message message = handler.obtainMessage();
                    message.obj = contentItems;
                    handler.sendMessage(message);
                }
                thread = null;
            }
        });
        if (thread != null) thread.start();
    }

    public void interrupt() {
        Thread running = thread;
        if (running != null && !running.isInterrupted()) {
            running.interrupt();
        }
    }
}
