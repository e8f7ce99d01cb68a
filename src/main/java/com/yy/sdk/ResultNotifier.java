/*
 * Delivers a query's sequence id, held in the code field, and its mapped ResultCode to onResult on
 * the main thread.
 */
package com.yy.sdk;

final class ResultNotifier implements Runnable {
	final SdkClientImpl client;
	final int code;
	final ResultCode result;

	ResultNotifier(SdkClientImpl c, int seqId, ResultCode res) {
		client = c;
		code = seqId;
		result = res;
	}

	@Override
	public final void run() {
		if (client.listener != null) {
			client.listener.onResult(code, result);
		}
	}
}
