/*
 * Reads and writes UserToken rows in the UserToken table, mapping the four columns by name. getAll
 * copies every row into a new list, insert adds a row, update overwrites every row, and deleteAll
 * empties the table. Each call gets the writable database from DatabaseManager.
 */
package com.jalveren.gamesdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    private static final String TABLE = "UserToken";

    public List<UserToken> getAll() {
        List<UserToken> list = new ArrayList<>();
        // Null arguments select every column of every row, with no filter or ordering.
        Cursor cursor = DatabaseManager.getDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                UserToken token = new UserToken();
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent,
                // for example when the table was built from a class without that field.
                token.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
                token.setMd5PWD(cursor.getString(cursor.getColumnIndexOrThrow("md5PWD")));
                token.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
                token.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow("accountName")));
                list.add(token);
            }
        } finally {
            // Closed in finally, so the cursor is released even when a column lookup throws.
            cursor.close();
        }
        return list;
    }

    public void insert(UserToken token) {
        DatabaseManager.getDatabase().insert(TABLE, null, values(token));
    }

    // 表中只保存一行，更新即更新这一行
    public void update(UserToken token) {
        // With a null where clause, every row gets these values; on an empty table nothing changes
        // and no row is added.
        DatabaseManager.getDatabase().update(TABLE, values(token), null, null);
    }

    void deleteAll() {
        DatabaseManager.getDatabase().delete(TABLE, null, null);
    }

    private static ContentValues values(UserToken token) {
        ContentValues values = new ContentValues();
        values.put("userId", token.getUserId());
        values.put("md5PWD", token.getMd5PWD());
        values.put("nickname", token.getNickname());
        values.put("accountName", token.getAccountName());
        return values;
    }
}
