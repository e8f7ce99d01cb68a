/*
 * Links service binding to login: once ServiceLocator reports the service bound, it sends the
 * login with the credentials that SdkClientImpl.login stored.
 */
package com.yy.sdk;

import com.yy.sdk.callfacade.ServiceBindListener;
import com.yy.sdk.util.Logger;

final class ServiceBoundCallback implements ServiceBindListener {
	final SdkClientImpl client;

	ServiceBoundCallback(SdkClientImpl c) {
		client = c;
	}

	@Override
	public final void onServiceBound() {
		Logger.debug("lorlator-client",
				"[client]onYYServiceBound, succ:true");
		client.sendLogin();
	}
}
