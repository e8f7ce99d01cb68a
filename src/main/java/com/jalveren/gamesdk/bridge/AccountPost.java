/*
 * Turns a JSONObject or a bean into a flat map of string form fields and posts them to the
 * ACCOUNT_URL read from gamesdk.ini. The tag names both the request and the script callback. When
 * HttpUtil reports an error, a ResultBase with that code and message is sent back to the script
 * under the same tag.
 */
package com.jalveren.gamesdk.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.gamesdk.model.ResultBase;
import com.jalveren.gamesdk.util.FileIOUtils;
import com.jalveren.gamesdk.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号服务请求：地址取自 assets/gamesdk.ini 的 ACCOUNT_URL；应答以 tag 为回调名交给脚本，失败时回调错误结果。
 */
class AccountPost {

    static void post(final String tag, Object info) {
        // info must be a JSONObject or a value that JSON.toJSON maps to a JSONObject; anything
        // else throws ClassCastException at this cast.
        JSONObject fields = info instanceof JSONObject ? (JSONObject) info : (JSONObject) JSON.toJSON(info);
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            // Every value becomes its String.valueOf text, so a nested object arrives as its JSON
            // text; null values stay null.
            params.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        String url = FileIOUtils.readConfigFromINI(FYJavaJsBridge.mainActivity, "gamesdk.ini", "ACCOUNT_URL", "");
        HttpUtil.post(url, tag, params, new HttpUtil.ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                FYJavaJsBridge.callJs(tag, FYJavaJsBridge.buildResult(new ResultBase(errorCode, errorMessage)));
            }
        });
    }
}
