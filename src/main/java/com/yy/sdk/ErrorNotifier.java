/*
 * Runnable that delivers a fixed ErrorCode to the client's listener on the main thread, and does
 * nothing if no listener is set.
 */
package com.yy.sdk;

final class ErrorNotifier implements Runnable {
	final SdkClientImpl client;
	final ErrorCode error;

	ErrorNotifier(SdkClientImpl c, ErrorCode err) {
		client = c;
		error = err;
	}

	@Override
	public final void run() {
		if (client.listener != null) {
			client.listener.onError(error);
		}
	}

}
