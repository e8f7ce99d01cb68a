/*
 * Passes the JSON string given at construction to FYJavaJsBridge.callJs under the callback name
 * netTypeNotify. Being a Runnable, it runs on whichever thread the caller posts it to.
 */
package com.jalveren.gamesdk.activity;

import com.jalveren.gamesdk.bridge.FYJavaJsBridge;

/**
 * 网络类型变化通知脚本：{"type":"0|1|2|3"}。
 */
public class NetTypeNotifyTask implements Runnable {
    private final FYActivity activity;
    private final String json;

    public NetTypeNotifyTask(FYActivity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        FYJavaJsBridge.callJs("netTypeNotify", json);
    }
}
