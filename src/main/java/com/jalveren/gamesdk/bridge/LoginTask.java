/*
 * Starts a login through the SDK object with ppMode and replies under the callback name held in
 * rt, so the script decides which handler receives it.
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 第三方登录，结果以 rt 为回调名交给脚本。
 */
public class LoginTask implements Runnable {
    private final String ppMode;
    private final String rt;

    public LoginTask(String ppMode, String rt) {
        this.ppMode = ppMode;
        this.rt = rt;
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            sdk.login(FYJavaJsBridge.mainActivity, ppMode, new FYSDK.PayCallback() {
                @Override
                public void onResult(ResultBase result) {
                    FYJavaJsBridge.callJs(rt, FYJavaJsBridge.buildResult(result));
                }
            });
        } catch (Exception e) {
            // An exception while getting the SDK or starting login becomes code 1 "login failed"
            // on the same rt callback.
            e.printStackTrace();
            FYJavaJsBridge.callJs(rt, FYJavaJsBridge.buildResult(new ResultBase(1, "login failed")));
        }
    }
}
