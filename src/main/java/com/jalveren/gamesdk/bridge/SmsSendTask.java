package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.MobileInfo;

/**
 * 发送短信验证码。
 */
public class SmsSendTask implements Runnable {
    private final MobileInfo info;

    public SmsSendTask(MobileInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        AccountPost.post("smsSend", info);
    }
}
