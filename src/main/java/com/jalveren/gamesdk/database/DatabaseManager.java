/*
 * Builds an SQLite helper whose onCreate makes one table for each class passed to init. Each table
 * is named by the class's simple name, with one column per non-static declared field. init must
 * run before getDatabase, because helper is null until then. Tables are created on the first
 * getDatabase call, when the database is first opened.
 */
package com.jalveren.gamesdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 数据库管理：每个表类一张表，列为类的字段（int 为 INTEGER，其他为 TEXT）。
 */
public class DatabaseManager {
    private static SQLiteOpenHelper helper;

    public static void init(String dbName, final Class[] tables, Context context) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class table : tables) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getSimpleName()).append(" (");
                    String sep = "";
                    for (Field field : table.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers())) {
                            continue;
                        }
                        // Only int maps to INTEGER; long, boolean and String fields all become
                        // TEXT. For example, UserToken yields userId INTEGER, md5PWD TEXT,
                        // nickname TEXT and accountName TEXT.
                        sql.append(sep).append(field.getName()).append(field.getType() == int.class ? " INTEGER" : " TEXT");
                        sep = ", ";
                    }
                    db.execSQL(sql.append(")").toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
