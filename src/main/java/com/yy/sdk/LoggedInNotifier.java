/*
 * On the main thread, reports the login to the listener and then registers CallManager listeners;
 * registration runs even when no listener is set.
 */
package com.yy.sdk;

import com.yy.sdk.call.CallManager;

final class LoggedInNotifier implements Runnable {
	final SdkClientImpl client;

	LoggedInNotifier(SdkClientImpl c) {
		client = c;
	}

	@Override
	public final void run() {
		if (client.listener != null) {
			client.listener.onLoggedIn();
		}
		CallManager cm = CallManager.getInstance(client.context);
		cm.registerListeners();
	}

}
