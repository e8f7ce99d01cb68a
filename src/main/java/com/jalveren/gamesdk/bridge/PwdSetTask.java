package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.PasswordInfo;

/**
 * 修改密码。
 */
public class PwdSetTask implements Runnable {
    private final PasswordInfo info;

    public PwdSetTask(PasswordInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        AccountPost.post("userPasswordSet", info);
    }
}
