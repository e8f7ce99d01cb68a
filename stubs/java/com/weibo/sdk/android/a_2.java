// Stand-in for the Weibo SDK's access token (token text and expiry time).
package com.weibo.sdk.android;

import android.text.TextUtils;

public class a_2 {
    private String token = "";
    private long expiresTime = 0;

    public a_2() {
    }

    public a_2(String token, String expiresIn) {
        this.token = token;
        if (expiresIn != null && !expiresIn.equals("0")) {
            a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
    }

    // valid: a token that has not expired
    public boolean a() {
        return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
    }

    public String b() {
        return token;
    }

    public void c(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long d() {
        return expiresTime;
    }
}
