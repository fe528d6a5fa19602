/*
 * Opens the local database "chargingpile.db" and creates one table, top_sqlite, with three text
 * columns. Because VERSION is 1, onCreate runs once when the file is first made.
 */
package com.calterel.chargingpile.sqlitdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，top_sqlite 表保存头部广告信息
 */
public class SqlitDataHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chargingpile.db";
    private static final int VERSION = 1;

    public SqlitDataHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE top_sqlite (NAME TEXT, SEC_TIME TEXT, IMAGE TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all its rows, then rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS top_sqlite");
        onCreate(db);
    }
}
