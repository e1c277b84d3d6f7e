/*
 * Hands out one shared SQLiteDatabase to callers that pair openDatabase with closeDatabase. The
 * first open gets the database from the helper, and later opens return that same object until the
 * count falls back.
 */
package org.fenvotra.history.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One DatabaseHelper for the process. openDatabase and closeDatabase are counted, and the database
 * is closed when the count returns to zero.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Opens not yet matched by a close; for example open, open, close leaves 1, and the database
     * stays open.
     */
    private int mOpenCounter;

    private DatabaseManager(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    public static synchronized void InitializeInstance(Context context) {
        // A later call keeps the first instance and ignores its context.
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
    }

    /**
     * Throws until InitializeInstance has run.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call InitializeInstance(..) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Only an open that lifts the count from zero asks the helper for the database.
        if (mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        // Earlier closes only lower the count, so another caller's handle stays usable.
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
