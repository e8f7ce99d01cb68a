/*
 * Invokes the SDK method named in cycle, found by reflection with the signature (Activity, String,
 * Intent), passing the main activity, param and data. getMethod finds public methods only. A
 * missing method or an exception inside it is printed and otherwise ignored.
 */
package com.jalveren.gamesdk.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * 带 Intent 的生命周期（onNewIntent、onActivityResult）转给第三方 SDK。
 */
public class ThirdSdkLifeCycleIntentTask implements Runnable {
    private final String cycle;
    private final String param;
    private final Intent data;

    public ThirdSdkLifeCycleIntentTask(String cycle, String param, Intent data) {
        this.cycle = cycle;
        this.param = param;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            sdk.getClass().getMethod(cycle, Activity.class, String.class, Intent.class)
                    .invoke(sdk, FYJavaJsBridge.mainActivity, param, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
