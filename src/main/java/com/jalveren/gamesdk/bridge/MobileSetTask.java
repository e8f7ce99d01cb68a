/*
 * When run, passes the mobile info to AccountPost under the action name "userMobileSet".
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.MobileInfo;

/**
 * 绑定手机。
 */
public class MobileSetTask implements Runnable {
    private final MobileInfo info;

    public MobileSetTask(MobileInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        AccountPost.post("userMobileSet", info);
    }
}
