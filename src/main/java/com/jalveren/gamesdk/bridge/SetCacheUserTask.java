/*
 * Passes the param string to FYJniCacheCtrl.setCacheUserInfo and reports the outcome to
 * "setCacheUser".
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.controller.FYJniCacheCtrl;
import com.jalveren.gamesdk.model.ResultBase;

import org.json.JSONObject;

/**
 * 保存缓存用户（userid 为 0 时清除）。
 */
public class SetCacheUserTask implements Runnable {
    private final String param;

    public SetCacheUserTask(String param) {
        this.param = param;
    }

    @Override
    public void run() {
        Object result = FYJniCacheCtrl.setCacheUserInfo(param);
        // A JSONObject return counts as success and yields a fixed message. Any other value,
        // including null, is sent as text in a code-1 result.
        if (result instanceof JSONObject) {
            FYJavaJsBridge.callJs("setCacheUser", FYJavaJsBridge.buildResult(new ResultBase(0, "setCacheUser succ")));
        } else {
            FYJavaJsBridge.callJs("setCacheUser", FYJavaJsBridge.buildResult(new ResultBase(1, String.valueOf(result))));
        }
    }
}
