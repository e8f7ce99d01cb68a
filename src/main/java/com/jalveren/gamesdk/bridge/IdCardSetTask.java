/*
 * When run, passes the real-name info to AccountPost under the action name "idCardSet".
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.RealNameInfo;

/**
 * 实名认证。
 */
public class IdCardSetTask implements Runnable {
    private final RealNameInfo info;

    public IdCardSetTask(RealNameInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        AccountPost.post("idCardSet", info);
    }
}
