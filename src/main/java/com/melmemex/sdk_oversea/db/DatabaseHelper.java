/*
 * Opens the SQLite file named from the configured prefix at schema version 1. It creates every
 * table in DatabaseConfig.tableClasses on first open, and drops and recreates them on any version
 * change.
 */
package com.melmemex.sdk_oversea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库操作助手
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public DatabaseHelper(Context context) {
        // A null prefix is concatenated by Java as the text null at the start of the file name.
        super(context, DatabaseConfig.databaseName + "oversea_evdavan_sdk_1.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try
        {
            for (Class<?> c : DatabaseConfig.tableClasses) {
                TableUtils.createTable(connectionSource, c);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            for (Class<?> c : DatabaseConfig.tableClasses) {
                // The true flag makes the drop ignore errors such as a missing table, so the loop
                // completes. Stored accounts and tokens are lost on upgrade.
                TableUtils.dropTable(connectionSource, c, true);
            }
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
