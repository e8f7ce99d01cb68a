/*
 * Runnable that passes a pushed message (a user id and its text) to the listener's onNotify on the
 * main thread.
 */
package com.yy.sdk;

final class NotifyMessageNotifier implements Runnable {
	final SdkClientImpl client;
	final String name;
	final String value;

	NotifyMessageNotifier(SdkClientImpl c, String n, String val) {
		client = c;
		name = n;
		value = val;
	}

	@Override
	public final void run() {
		if (client.listener != null) {
			client.listener.onNotify(name, value);
		}
	}

}
