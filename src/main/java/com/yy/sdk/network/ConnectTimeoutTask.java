/*
 * Timer task armed by a TCP connect; if not cancelled before it fires, it logs the timeout and
 * closes the connection through handleError.
 */
package com.yy.sdk.network;

import com.yy.sdk.util.DebugLog;

import java.util.TimerTask;

final class ConnectTimeoutTask extends TimerTask {
    final TcpConnection connection;

    ConnectTimeoutTask(TcpConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        DebugLog.log("lorlator-network", "TCP connecting timeout " + this.connection.address);
        this.connection.handleError();
    }
}
