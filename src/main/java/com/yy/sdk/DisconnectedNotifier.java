/*
 * Runnable posted to the main handler that passes a link disconnect to the current listener, if
 * one is set.
 */
package com.yy.sdk;

final class DisconnectedNotifier implements Runnable {
	final SdkClientImpl client;

	DisconnectedNotifier(SdkClientImpl c) {
		client = c;
	}

	@Override
	public final void run() {
		if (client.listener != null) {
			client.listener.onDisconnected();
		}
	}

}
