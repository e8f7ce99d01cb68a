/*
 * When run, passes the mobile info to AccountPost under the action name "userFindPassWord".
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.MobileInfo;

/**
 * 找回密码。
 */
public class FindPwdTask implements Runnable {
    private final MobileInfo info;

    public FindPwdTask(MobileInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        AccountPost.post("userFindPassWord", info);
    }
}
