/*
 * Callback interface with a single no-argument onReady method.
 */
package com.lorlator.mobile.connection;

public interface ReadyListener {
    void onReady();
}
