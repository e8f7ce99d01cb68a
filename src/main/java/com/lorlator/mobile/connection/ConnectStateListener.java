/*
 * ReleaseCallback, ResetCallback, StartCallback, StopCallback and FinishCallback each invoke one
 * of these methods.
 */
package com.lorlator.mobile.connection;

public interface ConnectStateListener {
    void onRequestRegetVS();
    void onVSReconnecting();
    void onServerChange();
    void onVSDisconnected();
    void onVSConnected();
}
