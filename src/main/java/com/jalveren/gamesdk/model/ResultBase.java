/*
 * Immutable result pair: code and msg are set only by the constructor and have getters but no
 * setters.
 */
package com.jalveren.gamesdk.model;

import com.jalveren.gamesdk.proguard.NotProguard;

/**
 * SDK 回调结果：code 0 为成功。
 */
public class ResultBase implements NotProguard {
    private int code;
    private String msg;

    public ResultBase(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
