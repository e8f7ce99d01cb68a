/*
 * TimerTask that, each time its timer fires, passes its ResultListener to SdkService.notifyResult.
 */
package com.yy.sdk.service;

import java.util.TimerTask;

final class PeriodicTask extends TimerTask {

	final SdkService owner;
	final ResultListener callback;

	PeriodicTask(SdkService owner, ResultListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		SdkService.notifyResult(this.callback);
	}
}
