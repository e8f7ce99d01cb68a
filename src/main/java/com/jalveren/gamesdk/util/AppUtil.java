/*
 * Stores the application Context of the given Activity in a static field, so the stored value is
 * not tied to that one Activity.
 */
package com.jalveren.gamesdk.util;

import android.app.Activity;
import android.content.Context;

import com.jalveren.gamesdk.proguard.NotProguard;

/**
 * 保存应用 Context。
 */
public class AppUtil implements NotProguard {
    private static Context appContext;

    public static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }
}
