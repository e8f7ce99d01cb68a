/*
 * Posted by disconnect when a logged-in session ends, and run on the daemon handler, where it
 * hands the client and code to the listener if one is set.
 */
package com.yy.sdk.linkd;

final class ListenerNotifyTask implements Runnable {
    final LinkdClient client;
    final int errorCode;

    ListenerNotifyTask(LinkdClient client, int errorCode) {
        this.client = client;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        if (this.client.listener != null) {
            this.client.listener.onDisconnected(this.client, this.errorCode);
        }
    }
}
