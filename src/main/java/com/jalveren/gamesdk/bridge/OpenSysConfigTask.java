/*
 * Opens the system Settings screen and replies under "openSysConfig": code 0 once startActivity
 * returns, code 1 if it throws.
 */
package com.jalveren.gamesdk.bridge;

import android.content.Intent;
import android.provider.Settings;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 打开系统设置。
 */
public class OpenSysConfigTask implements Runnable {

    @Override
    public void run() {
        try {
            FYJavaJsBridge.mainActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            // Success means only that the start request went out, not that the user changed
            // anything.
            FYJavaJsBridge.callJs("openSysConfig", FYJavaJsBridge.buildResult(new ResultBase(0, "openSysConfig succ")));
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("openSysConfig", FYJavaJsBridge.buildResult(new ResultBase(1, "openSysConfig failed")));
        }
    }
}
