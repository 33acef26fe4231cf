/*
 * Creates and versions the search history database through SQLiteOpenHelper. The helper calls
 * onCreate on the first open and onUpgrade when DB_VERSION rises above the stored version.
 */
package com.yunos.tvtaobao.search.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search history database; DB_NAME names its one table too, with the column "history".
 */
public class SearchHistoryDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "search_history";
    private static final int DB_VERSION = 1;

    public SearchHistoryDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them, which the DAO's newest-first order
        // depends on.
        db.execSQL("CREATE TABLE " + DB_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, history TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all saved history and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + DB_NAME);
        onCreate(db);
    }
}
