// Stand-in for the Weibo SDK's authorisation dialog error.
package com.weibo.sdk.android;

public class k extends Exception {
    public k(String message) {
        super(message);
    }
}
