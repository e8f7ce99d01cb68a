/*
 * Invokes the public SDK method named in cycle with (Activity, String), passing the main activity
 * and param. If no such method exists or it throws, the stack trace is printed and nothing else
 * happens.
 */
package com.jalveren.gamesdk.bridge;

import android.app.Activity;

/**
 * 把 Activity 生命周期（方法名）转给第三方 SDK。
 */
public class ThirdSdkLifeCycleTask implements Runnable {
    private final String cycle;
    private final String param;

    public ThirdSdkLifeCycleTask(String cycle, String param) {
        this.cycle = cycle;
        this.param = param;
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            sdk.getClass().getMethod(cycle, Activity.class, String.class).invoke(sdk, FYJavaJsBridge.mainActivity, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
