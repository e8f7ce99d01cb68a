/*
 * Callback interface for a session that starts, is reconnecting, or fails with an error code.
 */
package com.jalveren.mahjong;

public interface SdkCallback
{
    void onSdkStarted();
    void onSdkReconnecting();
    void onSdkFailed(com.yy.sdk.ErrorCode errorCode);
}
