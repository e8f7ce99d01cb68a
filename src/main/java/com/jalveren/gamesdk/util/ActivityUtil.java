/*
 * Keeps the latest Activity passed to init in a static WeakReference, so this holder alone does
 * not keep it from being collected.
 */
package com.jalveren.gamesdk.util;

import android.app.Activity;

import com.jalveren.gamesdk.proguard.NotProguard;

import java.lang.ref.WeakReference;

/**
 * 保存当前游戏 Activity。
 */
public class ActivityUtil implements NotProguard {
    private static WeakReference<Activity> activity;

    public static void init(Activity act) {
        activity = new WeakReference<>(act);
    }
}
