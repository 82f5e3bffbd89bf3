/*
 * Opens the local SQLite database "sx_db" at version 1 and creates the class_news table that
 * ClassNewsDao uses when the database is first made.
 */
package com.melvavio.htreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    /**
     * Fixes the name and version so that every caller shares the same file.
     */
    public MyDBHelper(Context context) {
        super(context, "sx_db", null, 1);
    }

    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id is a key; classId and type are not unique.
        String sql = "create table class_news (_id INTEGER primary key autoincrement," +
                "userId samllint ,classId smallint,type varchar(10),lastTime INTEGER,statu smallint)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
