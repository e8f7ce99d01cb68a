/*
 * Asks the SDK object from BaseSDK.reflect() to exit, and sends the outcome to the script under
 * the callback name "exit" on both the success and failure paths.
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 第三方退出。
 */
public class ExitTask implements Runnable {

    public ExitTask() {
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            sdk.exit(FYJavaJsBridge.mainActivity, "", new FYSDK.PayCallback() {
                @Override
                public void onResult(ResultBase result) {
                    FYJavaJsBridge.callJs("exit", FYJavaJsBridge.buildResult(result));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when getting the SDK or starting the exit throws; a result from the SDK
            // itself is passed on unchanged.
            FYJavaJsBridge.callJs("exit", FYJavaJsBridge.buildResult(new ResultBase(1, "exit failed")));
        }
    }
}
