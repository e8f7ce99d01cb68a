/*
 * Fetches the cached user from FYJniCacheCtrl and answers the script's "getCacheUser" callback.
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.controller.FYJniCacheCtrl;
import com.jalveren.gamesdk.model.ResultBase;

import org.json.JSONObject;

/**
 * 读缓存用户：有则把用户 json 交给脚本，否则回调失败（msg 为原因）。
 */
public class GetCacheUserTask implements Runnable {

    @Override
    public void run() {
        Object user = FYJniCacheCtrl.getCacheUserInfo();
        // Only a JSONObject counts as a user and is sent as raw JSON text. Any other value,
        // including null, becomes a code-1 result whose message is that value as text ("null" for
        // null).
        if (user instanceof JSONObject) {
            FYJavaJsBridge.callJs("getCacheUser", user.toString());
        } else {
            FYJavaJsBridge.callJs("getCacheUser", FYJavaJsBridge.buildResult(new ResultBase(1, String.valueOf(user))));
        }
    }
}
