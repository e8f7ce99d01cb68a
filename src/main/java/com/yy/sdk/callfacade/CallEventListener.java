/*
 * Declares connection, disconnection and error callbacks that CallSession users register.
 */
package com.yy.sdk.callfacade;

public interface CallEventListener {
    void onConnected();

    void onDisconnected();

    void onError();
}
