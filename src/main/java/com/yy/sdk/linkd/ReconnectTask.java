/*
 * Runnable that reports the client given to setClient as disconnected with code 13; if setClient
 * was never called, it passes null.
 */
package com.yy.sdk.linkd;

final class ReconnectTask implements Runnable {
    final LinkdManager manager;
    private LinkdClient client;

    ReconnectTask(LinkdManager manager) {
        this.manager = manager;
    }

    public final void setClient(LinkdClient client) {
        this.client = client;
    }

    public final void run() {
        this.manager.onDisconnected(this.client, 13);
    }
}
