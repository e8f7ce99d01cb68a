/*
 * When run, passes the account info to AccountPost under the action name "userNicknameSet".
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.AccountInfo;

/**
 * 修改昵称。
 */
public class NicknameSetTask implements Runnable {
    private final AccountInfo info;

    public NicknameSetTask(AccountInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        AccountPost.post("userNicknameSet", info);
    }
}
