/*
 * Calls, by reflection, the SDK method named by ppMode with the signature (Activity, String,
 * PayCallback), passing an empty string. Its callback sets the shared inited flag, true only for
 * code 0. Unlike SdkInitTask, nothing is sent to the script; a missing method or a thrown
 * exception is only printed.
 */
package com.jalveren.gamesdk.bridge;

import android.app.Activity;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 启动时按方法名（如 "sdkInit"）初始化第三方 SDK，成功后 SDK 记为已初始化。
 */
public class ThirdSdkInitTask implements Runnable {
    private final String ppMode;

    public ThirdSdkInitTask(String ppMode) {
        this.ppMode = ppMode;
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            FYSDK.PayCallback callback = new FYSDK.PayCallback() {
                @Override
                public void onResult(ResultBase result) {
                    FYSDK.getSdkConfig().setInited(result.getCode() == 0);
                }
            };
            sdk.getClass().getMethod(ppMode, Activity.class, String.class, FYSDK.PayCallback.class)
                    .invoke(sdk, FYJavaJsBridge.mainActivity, "", callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
