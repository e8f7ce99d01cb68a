package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.NetworkAddress;

/**
 * Told when the link behind a NetworkAddress breaks.
 */
public interface RouteListener {
    void onConnBreak(NetworkAddress networkAddress);
}
