/*
 * Runs the SDK object's sdkInit with the script's ppMode. The callback first sets the shared
 * inited flag, true only for code 0. It then forwards the result to "sdkInit", so script handlers
 * see the flag already updated.
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 脚本发起的 SDK 初始化，结果回调 sdkInit。
 */
public class SdkInitTask implements Runnable {
    private final String ppMode;

    public SdkInitTask(String ppMode) {
        this.ppMode = ppMode;
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            sdk.sdkInit(FYJavaJsBridge.mainActivity, ppMode, new FYSDK.PayCallback() {
                @Override
                public void onResult(ResultBase result) {
                    FYSDK.getSdkConfig().setInited(result.getCode() == 0);
                    FYJavaJsBridge.callJs("sdkInit", FYJavaJsBridge.buildResult(result));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("sdkInit", FYJavaJsBridge.buildResult(new ResultBase(1, "sdkInit failed")));
        }
    }
}
