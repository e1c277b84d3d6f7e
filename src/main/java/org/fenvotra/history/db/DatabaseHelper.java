/*
 * Owns the SQLite history database: a prebuilt copy can be placed in the app's databases folder
 * from assets, and otherwise onCreate builds the tables from yearly JSON asset files. Initialize
 * copies the asset database only when no file opens read-only, so it has to run before the helper
 * first opens the database, or onCreate fills a fresh file instead. onCreate builds the version 1
 * schema, inserts each article keyed by its Hebrew day and month, then calls onUpgrade to add the
 * version 2 updates table and actual_time column. The public query strings are for other classes
 * to format and run.
 */
package org.fenvotra.history.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.icu.util.HebrewCalendar;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.crash.exception.ApplicationException;
import org.fenvotra.history.dto.Answer;
import org.fenvotra.history.dto.Article;
import org.fenvotra.history.dto.Articles;
import org.fenvotra.history.dto.Days;
import org.fenvotra.history.dto.adapters.AnswerAdapter;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = DatabaseHelper.class.getName();

    /**
     * Version 2 adds the updates table and the actual_time column; onUpgrade handles only the step
     * from version 1.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "jewishhistory.db";

    /**
     * Computed when the class loads, so ApplicationWrapper must already hold its instance before
     * this class is first used.
     */
    private static final String DATABASE_FOLDER = ApplicationWrapper.getInstance().getApplicationInfo().dataDir + "//databases//";

    private static final String DATABASE_PATH = DATABASE_FOLDER + DATABASE_NAME;

    /**
     * Written in MM/dd/yyyy, the pattern getInitialDate parses it with.
     */
    public static final String DATABASE_INITIAL_DATE = "08/20/2015";

    public static final String DATABASE_TABLE_HISTORY = "history";

    public static final String HISTORY_ID_COLUMN = "id";

    public static final String HISTORY_DAY_COLUMN = "day";

    public static final String HISTORY_MONTH_COLUMN = "month";

    public static final String HISTORY_YEAR_COLUMN = "year";

    public static final String HISTORY_TITLE_COLUMN = "title";

    public static final String HISTORY_CONTENT_COLUMN = "content";

    public static final String HISTORY_LINKS_COLUMN = "links";

    public static final String HISTORY_ACTUAL_TIME_COLUMN = "actual_time";

    /**
     * id holds the article id taken from the JSON rather than a value SQLite assigns.
     */
    private static final String DATABASE_CREATE_HISTORY_SCRIPT =
            "CREATE TABLE " + DATABASE_TABLE_HISTORY + "(" +
                    HISTORY_ID_COLUMN + " integer primary key ," +
                    HISTORY_DAY_COLUMN + " integer NOT NULL," +
                    HISTORY_MONTH_COLUMN + " integer NOT NULL," +
                    HISTORY_YEAR_COLUMN + " integer NOT NULL," +
                    HISTORY_TITLE_COLUMN + " text not null," +
                    HISTORY_CONTENT_COLUMN + " blob not null," +
                    HISTORY_LINKS_COLUMN + " blob not null" +
                    ");";

    private final static String DATABASE_CREATE_INDEX_1 = "CREATE INDEX by_date ON " +
            DATABASE_TABLE_HISTORY +
            "(" + HISTORY_DAY_COLUMN + ", " + HISTORY_MONTH_COLUMN + ");";

    private final static String DATABASE_CREATE_INDEX_2 = "CREATE INDEX by_id ON " +
            DATABASE_TABLE_HISTORY +
            "(" + HISTORY_ID_COLUMN + ");";

    /**
     * Rejects a second row for the same day, month and id; id alone is already the primary key.
     */
    private final static String DATABASE_CREATE_INDEX_3 = "CREATE UNIQUE INDEX unique_idx ON " +
            DATABASE_TABLE_HISTORY +
            "(" + HISTORY_DAY_COLUMN + ", " + HISTORY_MONTH_COLUMN + ", " + HISTORY_ID_COLUMN + ");";


    public static final String DATABASE_TABLE_UPDATES = "updates";

    public static final String UPDATES_ID_COLUMN = "id";

    public static final String UPDATES_ACTION_COLUMN = "action";

    public static final String UPDATES_ACTUAL_TIME_COLUMN = "actual_time";

    private static final String DATABASE_CREATE_UPDATES_SCRIPT =
            "CREATE TABLE " + DATABASE_TABLE_UPDATES + "(" +
                    UPDATES_ID_COLUMN + " integer primary key, " +
                    UPDATES_ACTION_COLUMN + " text not null, " +
                    UPDATES_ACTUAL_TIME_COLUMN + " integer not null" +
                    ");";

    /**
     * The NOT NULL column needs a default so it can be added to a table that already has rows;
     * onUpgrade then sets the real time.
     */
    private static final String DATABASE_UPDATE_HISTORY_TABLE_TO_VERSION_2_SCRIPT =
            "ALTER TABLE " + DATABASE_TABLE_HISTORY + " ADD COLUMN " +
                    HISTORY_ACTUAL_TIME_COLUMN + " integer not null default 0;";

    /**
     * Formatted with an article id so onCreate can skip articles it has already inserted; SQLite
     * converts the quoted number to match the integer id column.
     */
    private static String checkQueryTemplate = "SELECT id FROM history WHERE (id = '%d');";


    /**
     * Takes the day first and then the month, with the Hebrew month counted from 1 as
     * getHistoryValues stores it.
     */
    public static String queryTemplate = "SELECT title, content, links FROM history WHERE (day = '%d') and (month = '%d');";
    public static String queryGetHistoriesMaxDate = "SELECT MAX(actual_time) FROM history";
    public static String queryGetUpdatesMaxDate = "SELECT MAX(actual_time) FROM updates";
    public static String queryGetUpdates = "SELECT id, action, actual_time FROM updates";

    private static final int DATABASE_FILES_COPY_BUFFER_SIZE = 8192;

    public DatabaseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DatabaseHelper(Context context,
                          String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version,
                          DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Copies only when no readable database exists, so an existing file is never overwritten, even
     * one that onCreate built.
     */
    public static void Initialize() {
        if (!isInitialized()) {
            copyInitialDBfromAssets();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The files are read in this order; an article id that appears in more than one file is
        // inserted once, from the first file that has it.
        String[] fileNames = {"2015_json.txt", "2016_json.txt", "2017_json.txt", "2018_json.txt", "2019_json.txt"};
        try {
            db.execSQL(DATABASE_CREATE_HISTORY_SCRIPT);
            db.execSQL(DATABASE_CREATE_INDEX_1);
            db.execSQL(DATABASE_CREATE_INDEX_2);
            db.execSQL(DATABASE_CREATE_INDEX_3);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Answer.class, new AnswerAdapter());
            Gson gson = gsonBuilder.create();
            Gson gsonLink = new GsonBuilder().create();
            // The single-letter fields accept both 2015-8-20 and 2015-08-20.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            final HebrewCalendar calendar = new HebrewCalendar();

            Context context = ApplicationWrapper.getInstance().getApplicationContext();
            for (String fileName : fileNames) {
                StringBuilder builder = new StringBuilder();
                InputStream stream = null;

                try {
                    stream = new BufferedInputStream(context.getAssets().open("json/" + fileName), DATABASE_FILES_COPY_BUFFER_SIZE);
                    // Decoded as one stream, so a character split between two reads stays whole.
                    Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                    char[] buffer = new char[DATABASE_FILES_COPY_BUFFER_SIZE];
                    int actual = 0;
                    while ((actual = reader.read(buffer)) > 0) {
                        builder.append(buffer, 0, actual);
                    }
                } catch (IOException e) {
                    // After an IO failure the partial or empty text is still parsed; for an empty
                    // string Gson returns null, and the null check then skips the file.
                    Log.e(LOG_TAG, e.getMessage());
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }

                // counters are reported per file
                int records = 0;
                // total counts only the articles skipped as duplicates, not every article read.
                int total = 0;
                Answer answer = gson.fromJson(builder.toString(), Answer.class);
                if (answer != null) {
                    for (Days day : answer.getDays()) {
                        for (Articles articles : day.getArticles()) {

                            // Every article in an Articles group shares this date. A date that
                            // fails to parse throws ParseException, which ends the loop over all
                            // files, and onUpgrade still runs afterwards.
                            calendar.setTime(parser.parse(articles.getDate()));
                            for (Article article : articles.getArticle()) {
                                String query = String.format(checkQueryTemplate, article.getId());
                                Cursor cursor = db.rawQuery(query, null);
                                // Any row with this id marks a duplicate; the cursor is closed on
                                // both paths.
                                if (cursor.getCount() <= 0) {
                                    records++;
                                    db.insert(DATABASE_TABLE_HISTORY, null, getHistoryValues(article, calendar, gsonLink));
                                } else {
                                    total++;
                                }
                                cursor.close();
                            }
                        }
                    }
                }
                Log.i("INFO", "Added " + records + " record, duplicates " + total + " records.");
            }
        } catch (ParseException e) {
        }
        // The rows now stand as in a version 1 database, which onUpgrade brings to this version.
        onUpgrade(db, 1, DATABASE_VERSION);
    }

    /**
     * The history row of an article on the Hebrew date the calendar is set to.
     */
    public static ContentValues getHistoryValues(Article article, HebrewCalendar calendar, Gson gsonLink) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(HISTORY_ID_COLUMN, article.getId());
        // DATE is the day of the Hebrew month; for example, 2015-8-20 is stored as day 5, month 13
        // (Elul), year 5775.
        contentValues.put(HISTORY_DAY_COLUMN, calendar.get(HebrewCalendar.DATE));
        contentValues.put(HISTORY_MONTH_COLUMN, calendar.get(HebrewCalendar.MONTH) + 1);
        contentValues.put(HISTORY_YEAR_COLUMN, calendar.get(Calendar.YEAR));
        contentValues.put(HISTORY_TITLE_COLUMN, article.getTitle());
        contentValues.put(HISTORY_CONTENT_COLUMN, article.getText());
        // Wraps the serialized link list in an object with a single Links key, as {"Links":[...]},
        // using a Gson with no custom adapters.
        contentValues.put(HISTORY_LINKS_COLUMN, "{\"Links\":" + gsonLink.toJson(article.getLinkInfo()) + "}");
        return contentValues;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 is migrated; any other old version leaves the schema as it is.
        if (oldVersion == 1) {
            db.execSQL(DATABASE_CREATE_UPDATES_SCRIPT);
            db.execSQL(DATABASE_UPDATE_HISTORY_TABLE_TO_VERSION_2_SCRIPT);
            ContentValues values = new ContentValues();
            Calendar calendar = Calendar.getInstance();
            // Every existing row gets midnight of the initial date in local time, in milliseconds,
            // because the null where clause updates all rows.
            calendar.setTime(getInitialDate());
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            values.put(HISTORY_ACTUAL_TIME_COLUMN, calendar.getTimeInMillis());
            db.update(DATABASE_TABLE_HISTORY, values, null, null);
        }
    }

    /**
     * Opening read-only throws SQLiteException when the file is missing or unreadable, which
     * leaves db null; a successful open is closed at once.
     */
    public static boolean isInitialized() {
        SQLiteDatabase db = null;

        try {
            db = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                db.close();
            }
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        return db != null;
    }

    /**
     * Copies the db/ asset byte for byte to DATABASE_PATH, truncating any existing file; an IO
     * failure becomes an ApplicationException after both streams have been closed in the finally
     * block.
     */
    private static void copyInitialDBfromAssets() {
        Context context = ApplicationWrapper.getInstance().getApplicationContext();

        InputStream stream = null;
        BufferedOutputStream output = null;
        try {
            stream = new BufferedInputStream(context.getAssets().open("db/" + DATABASE_NAME), DATABASE_FILES_COPY_BUFFER_SIZE);

            File folder = new File(DATABASE_FOLDER);
            if (!folder.exists()) {
                folder.mkdir();
            }

            output = new BufferedOutputStream(new FileOutputStream(DATABASE_PATH), DATABASE_FILES_COPY_BUFFER_SIZE);

            byte[] buffer = new byte[DATABASE_FILES_COPY_BUFFER_SIZE];
            int actual = 0;
            while ((actual = stream.read(buffer)) > 0) {
                output.write(buffer, 0, actual);
            }

            // Flushes the buffer so all bytes reach the file before close runs in the finally
            // block.
            output.flush();
        } catch (IOException e) {
            throw new ApplicationException("Fail to copy initial db from assets.", e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The constant always matches the pattern, so the fallback to the current time is not reached.
     */
    public static Date getInitialDate() {
        try {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(DATABASE_INITIAL_DATE);
        } catch (ParseException e) {
            return new Date();
        }
    }
}
