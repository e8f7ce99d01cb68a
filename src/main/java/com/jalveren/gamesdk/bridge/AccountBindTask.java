/*
 * When run, sends the stored AccountInfo under the tag accountBind through AccountPost, which
 * turns it into form fields and reports any failure back to the script.
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.AccountInfo;

/**
 * 账号绑定/注册。
 */
public class AccountBindTask implements Runnable {
    private final AccountInfo info;

    public AccountBindTask(AccountInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        AccountPost.post("accountBind", info);
    }
}
