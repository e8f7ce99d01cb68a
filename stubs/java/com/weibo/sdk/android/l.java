// Stand-in for the Weibo SDK's error (message and status code).
package com.weibo.sdk.android;

public class l extends Exception {
    private final int statusCode;

    public l(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int a() {
        return statusCode;
    }
}
