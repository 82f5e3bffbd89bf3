/*
 * Opens one shared ORMLite database file on the application context and hands out a cached DAO for
 * the chat_user table. getInstance builds the helper on its first call and getUserDao builds the
 * DAO on its first call. Both are synchronized, so concurrent first calls create only one. Any
 * SQLException is rethrown unchecked.
 */
package com.melvavio.htreader.live.cache;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melvavio.htreader.MyApp;

import java.sql.SQLException;

/**
 * The chat user cache database.
 */
public class SqliteHelper extends OrmLiteSqliteOpenHelper {
    private static SqliteHelper instance;
    private Dao<UserApiModel, Integer> userDao;

    private SqliteHelper() {
        // The schema version is 1; raising it makes onUpgrade run on the next open.
        super(MyApp.instance, "chat_cache.db", null, 1);
    }

    public static synchronized SqliteHelper getInstance() {
        if (instance == null) {
            instance = new SqliteHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserApiModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // An upgrade discards every cached user. The true flag ignores a missing table, and
            // onCreate then builds it empty.
            TableUtils.dropTable(connectionSource, UserApiModel.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public synchronized Dao<UserApiModel, Integer> getUserDao() {
        if (userDao == null) {
            try {
                userDao = getDao(UserApiModel.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return userDao;
    }
}
