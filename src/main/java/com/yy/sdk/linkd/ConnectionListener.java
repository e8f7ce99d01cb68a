/*
 * Callback telling its owner which linkd client dropped, and with which code.
 */
package com.yy.sdk.linkd;

public interface ConnectionListener {
    void onDisconnected(LinkdClient linkdClient, int code);
}
