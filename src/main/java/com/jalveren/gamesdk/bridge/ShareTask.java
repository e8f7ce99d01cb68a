/*
 * Shares a web page to WeChat from a JSON param holding url, title, description and scene, and
 * answers the script's "share" callback. The app id from AppConfig is registered on every run
 * before sending. A code-0 reply means only that sendReq accepted the request, not that the user
 * finished sharing.
 */
package com.jalveren.gamesdk.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.gamesdk.consts.AppConfig;
import com.jalveren.gamesdk.model.ResultBase;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享网页：param 为 {title, description, url, scene}（scene 0 好友，1 朋友圈）。
 */
public class ShareTask implements Runnable {
    private final String param;

    public ShareTask(String param) {
        this.param = param;
    }

    @Override
    public void run() {
        try {
            JSONObject jObj = JSON.parseObject(param);
            // The third argument, true, turns on signature checking in the WeChat API.
            IWXAPI api = WXAPIFactory.createWXAPI(FYJavaJsBridge.mainActivity, AppConfig.getInstance().wxAppId, true);
            api.registerApp(AppConfig.getInstance().wxAppId);
            // Checked after registration; when WeChat is not installed, the task ends here with
            // code 1 before any message is built.
            if (!api.isWXAppInstalled()) {
                FYJavaJsBridge.callJs("share", FYJavaJsBridge.buildResult(new ResultBase(1, "wechat not installed")));
                return;
            }
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = jObj.getString("url");
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = jObj.getString("title");
            msg.description = jObj.getString("description");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction tag.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // Only scene 1 selects the timeline. Scene 0, a missing scene (read as 0 by
            // getIntValue) or any other number goes to a chat session.
            req.scene = jObj.getIntValue("scene") == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean sent = api.sendReq(req);
            FYJavaJsBridge.callJs("share", FYJavaJsBridge.buildResult(new ResultBase(sent ? 0 : 1, sent ? "share succ" : "share failed")));
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("share", FYJavaJsBridge.buildResult(new ResultBase(1, "share parse req param json failed")));
        }
    }
}
