package com.jalnevik.widgets.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history kept in SQLite. Each query is stored once; adding it again moves it to the
 * front, so lists come newest first. After closeDataBase the next call opens the database again.
 */
public class SearchHistoryTable {

    private static final String DATABASE_NAME = "searchHistory.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "search_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TEXT = "text";

    private final SQLiteOpenHelper helper;

    public SearchHistoryTable(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_TEXT + " TEXT NOT NULL UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores the item's text; an existing equal entry is replaced by a newer one. */
    public void addItem(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEXT, item.getText().toString());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored queries, newest first.
     *
     * @param limit the most items to return, or null for all of them
     */
    public List<SearchItem> getAllItems(Integer limit) {
        List<SearchItem> items = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_TEXT}, null, null, null, null,
                COLUMN_ID + " DESC", limit == null ? null : String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                items.add(new SearchItem(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void closeDataBase() {
        helper.close();
    }
}
