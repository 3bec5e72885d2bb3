/*
 * Wraps an SQLite database file named by the caller so other code can run raw SQL against it. Both
 * onCreate and onUpgrade are empty, so any table a statement names must already exist in that
 * file.
 */
package com.prilanor.translate.screen.b;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs one statement that returns no rows on the writable connection.
     */
    public void execute(String sqlString){
        this.getWritableDatabase().execSQL(sqlString);
    }

    /**
     * Runs a SELECT with no bound arguments; the caller owns the returned Cursor and must close
     * it.
     */
    public Cursor query(String sqlString){
        return this.getReadableDatabase().rawQuery(sqlString, null);
    }
}
