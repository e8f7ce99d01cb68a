/*
 * Parses the request JSON and, if that succeeds, posts the parsed object under the tag
 * accountCheck. If parsing fails, the script is told at once with result code 1, and nothing is
 * sent.
 */
package com.jalveren.gamesdk.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.gamesdk.model.ResultBase;

/**
 * 账号校验（账号、密码），请求的 json 原样提交。
 */
public class AccountCheckTask implements Runnable {
    private final String json;

    public AccountCheckTask(String json) {
        this.json = json;
    }

    @Override
    public void run() {
        JSONObject jObj;
        try {
            jObj = JSON.parseObject(json);
            // size() dereferences the result, so a null from parseObject throws inside the try and
            // is reported as a parse failure instead of reaching AccountPost.
            jObj.size();
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("accountCheck", FYJavaJsBridge.buildResult(new ResultBase(1, "accountCheck parse req param json failed")));
            return;
        }
        AccountPost.post("accountCheck", jObj);
    }
}
