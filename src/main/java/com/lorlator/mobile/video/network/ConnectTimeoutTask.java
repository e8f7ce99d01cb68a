package com.lorlator.mobile.video.network;

import com.lorlator.mobile.util.Logger;

/**
 * task to ensure TCP link is successfully connected after given amount of time.
 */
final class ConnectTimeoutTask extends TimeoutTask {

    final TcpLink  owner;

    ConnectTimeoutTask(TcpLink owner, long delay) {
        super(delay);
        this.owner = owner;
    }

    @Override
    public final void onTimeout() {
        owner.handleError();
        Logger.error("yy-network", "[TCPLink]connecting timeout to " + owner.address);
    }
}
