/*
 * Builds the script call FYJsBridge.javaCallJs(method, param) and evaluates it in the Cocos2d-x
 * JavaScript engine.
 */
package com.jalveren.gamesdk.bridge;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 在 GL 线程执行：把 method 与 param 交给脚本。
 */
public class CallJsTask implements Runnable {
    private final String param;
    private final String method;

    /**
     * The constructor takes param first and method second, the reverse of their order in the
     * generated call.
     */
    public CallJsTask(String param, String method) {
        this.param = param;
        this.method = method;
    }

    @Override
    public void run() {
        // Both values go through JSON.toJSONString, so they become quoted, escaped string
        // literals. For example, method copy with param a"b produces
        // FYJsBridge.javaCallJs("copy","a\"b").
        Cocos2dxJavascriptJavaBridge.evalString("FYJsBridge.javaCallJs(" + JSON.toJSONString(method) + "," + JSON.toJSONString(param) + ")");
    }
}
