/*
 * Stores and reads search keywords in the SQLite table made by SearchHistoryDbHelper, getting the
 * database from the helper on each call. insert replaces a duplicate inside one transaction.
 * delete passes its clause straight through. queryHistory returns an open cursor that the caller
 * must close.
 */
package com.yunos.tvtaobao.search.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SearchHistoryDao {
    private final SearchHistoryDbHelper helper;

    public SearchHistoryDao(Context context) {
        helper = new SearchHistoryDbHelper(context);
    }

    /**
     * A word saved again loses its old row, so it stands once, at the top.
     */
    public long insert(String table, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the insert share one transaction. If insert throws, endTransaction runs
        // without setTransactionSuccessful and rolls the delete back, so the old row stays.
        db.beginTransaction();
        try {
            db.delete(table, "history = ?", new String[]{values.getAsString("history")});
            long id = db.insert(table, null, values);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * The saved words, newest first, in the column "history".
     */
    public Cursor queryHistory() {
        // The table has the same name as the database. Ordering by the autoincrement _id puts the
        // latest insert first, and a saved-again word gets a new, higher id.
        return helper.getReadableDatabase().query(SearchHistoryDbHelper.DB_NAME, new String[]{"history"},
                null, null, null, null, "_id DESC");
    }
}
