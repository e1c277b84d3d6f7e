/*
 * Single-method callback that receives an SQLiteDatabase and performs work on it.
 */
package org.fenvotra.history.db;

import android.database.sqlite.SQLiteDatabase;

public interface QueryExecutor {
    void run(SQLiteDatabase db);
}
