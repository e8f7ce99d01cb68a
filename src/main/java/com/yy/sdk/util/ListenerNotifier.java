package com.yy.sdk.util;

final class ListenerNotifier implements Runnable {
    final NetworkListener listener;
    final boolean connected;

    ListenerNotifier(NetworkListener networkListener, boolean z) {
        this.listener = networkListener;
        this.connected = z;
    }

    @Override
    public final void run() {
        this.listener.onConnectivityChanged(this.connected);
    }
}
