/*
 * Delivers one connectivity result to one listener as a Runnable, so NetworkReceiver can post the
 * callback to its Handler's thread.
 */
package com.yy.sdk.util;

final class ListenerNotifier implements Runnable {
    final NetworkListener listener;
    final boolean connected;

    ListenerNotifier(NetworkListener networkListener, boolean connected) {
        this.listener = networkListener;
        this.connected = connected;
    }

    @Override
    public final void run() {
        this.listener.onConnectivityChanged(this.connected);
    }
}
