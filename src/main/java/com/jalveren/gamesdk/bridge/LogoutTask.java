/*
 * Asks the SDK object to log out and sends its result to the script under "logout". A thrown
 * exception is reported there as code 1.
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 第三方注销。
 */
public class LogoutTask implements Runnable {

    public LogoutTask() {
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            sdk.logout(FYJavaJsBridge.mainActivity, "", new FYSDK.PayCallback() {
                @Override
                public void onResult(ResultBase result) {
                    FYJavaJsBridge.callJs("logout", FYJavaJsBridge.buildResult(result));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("logout", FYJavaJsBridge.buildResult(new ResultBase(1, "logout failed")));
        }
    }
}
