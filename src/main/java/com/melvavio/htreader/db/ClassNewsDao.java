/*
 * Stores one status row per class and type in the class_news table that MyDBHelper creates. Every
 * lookup matches on classId and type only; userId is written but never queried. The constructor
 * opens one writable database that all methods share. The getters return the first matching row's
 * column, or 0 when no row matches.
 */
package com.melvavio.htreader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvavio.htreader.MyApp;

public class ClassNewsDao {
    SQLiteDatabase db;
    String table = "class_news";
    MyDBHelper helper;

    public ClassNewsDao(Context context) {
        helper = new MyDBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * A result of 0 means either a stored status of 0 or no row at all.
     */
    public int getStatu(int classId, String type) {
        String[] where = new String[]{classId + "", type};
        String sql = "select * from " + table + " where classId = ? and type = ?";
        Cursor cursor = db.rawQuery(sql, where);
        if (cursor.moveToFirst()) {
            int statu = cursor.getInt(cursor.getColumnIndex("statu"));
            return statu;
        }
        return 0;
    }

    /**
     * Returns lastTime as an int, or 0 when no row matches.
     */
    public int getStamp(int classId, String type) {
        String[] where = new String[]{classId + "", type};
        String sql = "select * from " + table + " where classId = ? and type = ?";
        Cursor cursor = db.rawQuery(sql, where);
        if (cursor.moveToFirst()) {
            int lastTime = cursor.getInt(cursor.getColumnIndex("lastTime"));
            return lastTime;
        }
        return 0;
    }

    /**
     * True when at least one row matches the class and type.
     */
    public boolean isExist(int classId, String type) {
        String[] where = new String[]{classId + "", type};
        String sql = "select * from " + table + " where classId = ? and type = ?";
        Cursor cursor = db.rawQuery(sql, where);
        return cursor.moveToFirst();
    }

    /**
     * Upsert: inserts when no row matches; otherwise it overwrites every matching row with all
     * five values, userId taken from MyApp.USER_ID.
     */
    public void setStatu(int classId, String type, int lastTime, int statu) {
        ContentValues values = new ContentValues();
        values.put("userId", MyApp.USER_ID);
        values.put("classId", classId);
        values.put("type", type);
        values.put("lastTime", lastTime);
        values.put("statu", statu);
        if (!isExist(classId, type)) {
            db.insert(table, null, values);
        } else {
            String[] where = new String[]{classId + "", type};
            db.update(table, values, "classId = ? and type = ?", where);
        }
    }


    /**
     * Update only: with no matching row nothing is written, and lastTime is left as it was.
     */
    public void setStatu(int classId, String type, int statu) {
        ContentValues values = new ContentValues();
        values.put("userId", MyApp.USER_ID);
        values.put("classId", classId);
        values.put("type", type);
        values.put("statu", statu);
        if (isExist(classId, type)) {
            String[] where = new String[]{classId + "", type};
            db.update(table, values, "classId = ? and type = ?", where);
        }
    }
}
