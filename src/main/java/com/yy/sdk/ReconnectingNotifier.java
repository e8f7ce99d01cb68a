/*
 * Tells the listener on the main thread that the client is reconnecting after a kick; it reaches
 * the client through its LinkdStateCallback.
 */
package com.yy.sdk;

final class ReconnectingNotifier implements Runnable {
	final LinkdStateCallback owner;

	ReconnectingNotifier(LinkdStateCallback c) {
		owner = c;
	}

	@Override
	public final void run() {
		if (owner.client.listener != null) {
			owner.client.listener.onReconnecting();
		}
	}

}
