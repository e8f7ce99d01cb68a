/*
 * Selector-loop callbacks for a registered channel's connect and read readiness.
 */
package com.yy.sdk.network;

import java.nio.channels.SelectableChannel;

public interface NioHandler {
    SelectableChannel getChannel();

    boolean onConnectable();

    void onReadable();
}
