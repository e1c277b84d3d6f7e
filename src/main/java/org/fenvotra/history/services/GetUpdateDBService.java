/*
 * Runs on the IntentService worker thread. It opens the shared database, asks the server for
 * history and updates newer than the stored maxima, and then writes both answers in one
 * transaction. Articles become history rows keyed by id on their Hebrew date. Each update entry is
 * recorded, and a "delete" also removes its history row. Any failure is logged and leaves the
 * database as it was.
 */
package org.fenvotra.history.services;

import static org.fenvotra.history.db.DatabaseHelper.*;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.icu.util.HebrewCalendar;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.fenvotra.history.ApplicationWrapper;
import org.fenvotra.history.BuildConfig;
import org.fenvotra.history.db.DatabaseManager;
import org.fenvotra.history.dto.Answer;
import org.fenvotra.history.dto.Article;
import org.fenvotra.history.dto.Articles;
import org.fenvotra.history.dto.Days;
import org.fenvotra.history.dto.HistoryId;
import org.fenvotra.history.dto.HistoryUpdate;
import org.fenvotra.history.dto.adapters.AnswerAdapter;

/**
 * Brings the database up to date with the server: new and changed events from /history, deletes
 * from /updates, each asked for what changed after the newest actual_time the database holds.
 */
public class GetUpdateDBService extends IntentService {

    /** System property naming the server; BuildConfig.API_HOST when unset. */
    public static final String API_HOST_PROPERTY = "org.fenvotra.history.api_host";

    private static final String LOG_TAG = "GetUpdateDBService";

    public GetUpdateDBService() {
        super("GetUpdateDBService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays null unless openDatabase succeeds, so finally closes only what was opened.
        SQLiteDatabase db = null;
        try {
            // This runs first because DatabaseManager.getInstance throws while no instance exists.
            ApplicationWrapper.getInstance().initDB();
            db = DatabaseManager.getInstance().openDatabase();
            // A set system property overrides the build's host.
            String host = System.getProperty(API_HOST_PROPERTY, BuildConfig.API_HOST);
            // Both answers are read before any row changes, so a failed request changes nothing.
            Answer answer = get(host + "/history?from=" + DatabaseUtils.longForQuery(db, queryGetHistoriesMaxDate, null),
                    new GsonBuilder().registerTypeAdapter(Answer.class, new AnswerAdapter()).create(), Answer.class);
            // Updates use a plain Gson, while history needs AnswerAdapter to build Answer.
            HistoryUpdate update = get(host + "/updates?from=" + DatabaseUtils.longForQuery(db, queryGetUpdatesMaxDate, null),
                    new Gson(), HistoryUpdate.class);
            db.beginTransaction();
            try {
                saveHistory(db, answer);
                saveUpdates(db, update);
                // endTransaction rolls back unless this ran, so a ParseException in saveHistory
                // undoes every insert.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, and the next start asks again from the same
            // stored maxima.
            Log.e(LOG_TAG, "Database update failed.", e);
        } finally {
            // Keeps the manager's open count balanced.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Reads the response body as UTF-8 JSON. HttpURLConnection.getInputStream throws for an error
     * status, and the connection is always disconnected.
     */
    private static <T> T get(String url, Gson gson, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return gson.fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), type);
        } finally {
            connection.disconnect();
        }
    }

    /** Inserts each article, or replaces the row of its id, on the Hebrew date of its group. */
    private static void saveHistory(SQLiteDatabase db, Answer answer) throws ParseException {
        Gson gsonLink = new Gson();
        // "yyyy-M-d" also accepts unpadded fields, such as "2020-3-7".
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        HebrewCalendar calendar = new HebrewCalendar();
        for (Days day : answer.getDays()) {
            for (Articles articles : day.getArticles()) {
                // Set once per date group, and every article of that group shares it.
                calendar.setTime(parser.parse(articles.getDate()));
                for (Article article : articles.getArticle()) {
                    ContentValues values = getHistoryValues(article, calendar, gsonLink);
                    // Stored so the next "from" query starts at the newest time held.
                    values.put(HISTORY_ACTUAL_TIME_COLUMN, article.getActualTime());
                    // A row with the same id is replaced, so a changed event overwrites its old
                    // version.
                    db.insertWithOnConflict(DATABASE_TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
    }

    /** Records each update by id and removes the history row of each "delete". */
    private static void saveUpdates(SQLiteDatabase db, HistoryUpdate update) {
        for (HistoryId historyId : update.getHistoryId()) {
            ContentValues values = new ContentValues();
            values.put(UPDATES_ID_COLUMN, historyId.getId());
            values.put(UPDATES_ACTION_COLUMN, historyId.getAction());
            values.put(UPDATES_ACTUAL_TIME_COLUMN, historyId.getActualTime());
            // Replacing by id keeps only the latest action per id.
            db.insertWithOnConflict(DATABASE_TABLE_UPDATES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Constant first, so a null action just skips the delete.
            if ("delete".equals(historyId.getAction())) {
                db.delete(DATABASE_TABLE_HISTORY, HISTORY_ID_COLUMN + " = ?", new String[]{String.valueOf(historyId.getId())});
            }
        }
    }
}
