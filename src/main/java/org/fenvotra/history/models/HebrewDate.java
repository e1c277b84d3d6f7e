/*
 * Holds one Gregorian day together with its Hebrew day of month, its Hebrew month number, and the
 * history entries that a database query returns for that Hebrew date. The constructor and clear
 * work out the Hebrew fields from the given calendar and empty the list. executeRequest then
 * refills the same list from the query, so the list matches the current date only after a query
 * has run.
 */
package org.fenvotra.history.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.fenvotra.history.db.DatabaseHelper;
import org.fenvotra.history.dto.Links;
import org.fenvotra.history.dto.adapters.LinksAdapter;
import org.fenvotra.history.models.JewishHistoryModel.ContentItem;

public class HebrewDate {

    private Date mDate;
    private int mHebrewDay;
    private int mHebrewMonth;

    private ArrayList<ContentItem> history;

    public HebrewDate(Calendar calendar) {
        this.clear(calendar);
    }

    public void clear(Calendar calendar) {
        // getTime returns a new Date, so later changes to the caller's calendar do not shift this
        // stored day.
        mDate = calendar.getTime();
        // The platform ICU HebrewCalendar exists only from API 24; older devices use the bundled
        // ICU4J class, which offers the same fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            android.icu.util.HebrewCalendar hebrewCalendar = new android.icu.util.HebrewCalendar();
            hebrewCalendar.setTime(mDate);
            mHebrewDay = hebrewCalendar.get(android.icu.util.HebrewCalendar.DAY_OF_MONTH);
            // ICU counts Hebrew months from 0, starting at Tishri, so adding 1 makes Tishri month
            // 1; this number and the day are what the query template receives.
            mHebrewMonth = (hebrewCalendar.get(android.icu.util.HebrewCalendar.MONTH) + 1);
        } else {
            com.ibm.icu.util.HebrewCalendar hebrewCalendar = new com.ibm.icu.util.HebrewCalendar();
            hebrewCalendar.setTime(mDate);
            mHebrewDay = hebrewCalendar.get(com.ibm.icu.util.HebrewCalendar.DAY_OF_MONTH);
            mHebrewMonth = (hebrewCalendar.get(com.ibm.icu.util.HebrewCalendar.MONTH) + 1);
        }

        // Reusing the existing list keeps any reference returned earlier by getHistory pointing at
        // the current entries.
        if (history == null) {
            history = new ArrayList<>();
        } else {
            history.clear();
        }
    }

    public int getHebrewDay() {
        return mHebrewDay;
    }

    public int getHebrewMonth() {
        return mHebrewMonth;
    }

    public Date getDate() {
        return mDate;
    }

    public ArrayList<ContentItem> getHistory() {
        return history;
    }

    public boolean executeRequest(SQLiteDatabase db) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Links.class, new LinksAdapter());
        return executeRequest(db, gsonBuilder.create());
    }

    /**
     * Runs the query for this Hebrew day and month and refills the history list row by row.
     * Returns true only when the cursor was read to the end. Returns false if the thread was
     * interrupted before the query, after it, or between rows; in the last case the list stays
     * partly filled.
     */
    public boolean executeRequest(SQLiteDatabase db, Gson gson) {
        ArrayList<ContentItem> mHistory = getHistory();
        mHistory.clear();
        int hebrewDay = getHebrewDay();
        int hebrewMonth = getHebrewMonth();
        // The template receives the day first and the month second, e.g. day 15 of month 7 fills
        // its first and second placeholders with 15 and 7.
        String query = String.format(DatabaseHelper.queryTemplate, hebrewDay, hebrewMonth);
        boolean result = false;
        if (!Thread.currentThread().isInterrupted()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (!Thread.currentThread().isInterrupted()) {
                    String linksString, title, content;
                    Links mLinks;
                    while (cursor.moveToNext()) {
                        // Setting result here lets the later negation turn it into false, so an
                        // interrupted read reports failure while a complete read flips false to
                        // true.
                        if (Thread.currentThread().isInterrupted()) {
                            result = true;
                            break;
                        }
                        title = cursor.getString(cursor.getColumnIndex("title"));
                        content = cursor.getString(cursor.getColumnIndex("content"));
                        linksString = cursor.getString(cursor.getColumnIndex("links"));
                        // The links column holds JSON that the registered LinksAdapter turns into
                        // Links.
                        mLinks = gson.fromJson(linksString, Links.class);
                        mHistory.add(new ContentItem(title, content, mLinks.getLinks()));
                    }
                    result = !result;
                }
            } finally {
                // The cursor is closed on every path, including an exception thrown while parsing
                // a row.
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }
}
