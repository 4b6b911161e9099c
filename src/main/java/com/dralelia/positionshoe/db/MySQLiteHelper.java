/*
 * Creates and opens the Fence.db database at schema version 1 and makes the fencelist table on
 * first open.
 */
package com.dralelia.positionshoe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper{
    public MySQLiteHelper(Context context) {
        super(context, "Fence.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据表
        String sql="CREATE TABLE fencelist(_id INTEGER PRIMARY KEY AUTOINCREMENT,fencename VARCHAR(50),radius VARCHAR(50))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //如果数据库版本升级的话，执行该方法
    }
}
