/*
 * When run, serializes the ReflectParams with fastjson and sends the JSON text to the script's
 * "reflect" callback.
 */
package com.jalveren.gamesdk.bridge;

import com.alibaba.fastjson.JSON;
import com.jalveren.gamesdk.model.ReflectParams;

public class ReflectToJsTask implements Runnable {
    private final ReflectParams params;

    public ReflectToJsTask(ReflectParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        FYJavaJsBridge.callJs("reflect", JSON.toJSONString(params));
    }
}
