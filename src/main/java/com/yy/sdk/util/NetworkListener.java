/*
 * Callback for connectivity changes; it receives true when a network is connected.
 */
package com.yy.sdk.util;

public interface NetworkListener {
    void onConnectivityChanged(boolean connected);
}
