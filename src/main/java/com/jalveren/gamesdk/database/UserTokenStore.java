/*
 * getUserToken reads all rows and returns the first, or null when the table is empty; clear
 * deletes every row.
 */
package com.jalveren.gamesdk.database;

import java.util.List;

/**
 * 当前缓存用户：表中的那一行，没有则为 null。
 */
public class UserTokenStore {

    public static UserToken getUserToken() {
        List<UserToken> all = new UserDao().getAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public static void clear() {
        new UserDao().deleteAll();
    }
}
