/*
 * Reads and writes strings in one private SharedPreferences file named by NAME, opening it from
 * the given Context on every call.
 */
package com.jalveren.gamesdk.util;

import android.content.Context;

import com.jalveren.gamesdk.proguard.NotProguard;

/**
 * 键值缓存（SharedPreferences），没有的键读出 ""。
 */
public class CacheUtils implements NotProguard {
    private static final String NAME = "fy_cache";

    public static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void put(Context context, String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
