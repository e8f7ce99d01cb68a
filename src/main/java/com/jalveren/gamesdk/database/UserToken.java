/*
 * Holds one cached login in four fields that match the UserToken table's columns, since
 * DatabaseManager derives the columns from these declared fields.
 */
package com.jalveren.gamesdk.database;

import com.jalveren.gamesdk.proguard.NotProguard;

/**
 * 缓存的登录用户，一张表 UserToken。
 */
public class UserToken implements NotProguard {
    /**
     * The only int field, so it becomes the table's one INTEGER column.
     */
    private int userId;
    private String md5PWD;
    private String nickname;
    private String accountName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMd5PWD() {
        return md5PWD;
    }

    public void setMd5PWD(String md5PWD) {
        this.md5PWD = md5PWD;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public String toString() {
        // md5PWD is left out of the string form; the other three fields are included.
        return "UserToken{userId=" + userId + ", nickname=" + nickname + ", accountName=" + accountName + "}";
    }
}
