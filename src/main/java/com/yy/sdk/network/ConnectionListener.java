/*
 * Callbacks a connection uses to report close, connect and received packets.
 */
package com.yy.sdk.network;

import java.nio.ByteBuffer;

public interface ConnectionListener {
    void onClosed();

    void onConnected();

    void onData(ByteBuffer byteBuffer);
}
