/*
 * Carries login data as an int type, an account string and a token string. The setters store
 * values unchanged, and the token is kept as a plain String in memory.
 */
package com.jalveren.yqdmj.model;

public final class LoginInfo {
    private int loginType;

    private String loginAccount;

    private String loginToken;

    public final void setLoginType(int i) {
        this.loginType = i;
    }

    public final String getLoginAccount() {
        return this.loginAccount;
    }

    public final void setLoginAccount(String str) {
        this.loginAccount = str;
    }

    public final String getLoginToken() {
        return this.loginToken;
    }

    public final void setLoginToken(String str) {
        this.loginToken = str;
    }
}
