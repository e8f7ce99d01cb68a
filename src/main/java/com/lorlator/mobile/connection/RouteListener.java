package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.NetworkAddress;

/**
 * Receives a NetworkAddress once the sender behind it is ready.
 */
public interface RouteListener {
    void onSenderReady(NetworkAddress networkAddress);
}
