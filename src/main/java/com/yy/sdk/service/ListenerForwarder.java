/*
 * Routes EventCallback events to the owning SdkService's client callback when one is set.
 * Otherwise it sends them as a broadcast through SdkService.sendTransmitterBroadcast.
 */
package com.yy.sdk.service;

import android.os.RemoteException;

final class ListenerForwarder implements EventCallback {

	final SdkService owner;

	ListenerForwarder(SdkService owner) {
		this.owner = owner;
	}

	@Override
	public final void onStringEvent(String param, String value) {
		if (this.owner.callback != null) {
			try {
				this.owner.callback.onMessage(param, value);

				// Returning here skips the broadcast, while a RemoteException falls through to it.
				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// String events are broadcast with -1 in both int slots.
		SdkService.sendTransmitterBroadcast(this.owner, param, value, -1, -1);
	}

	@Override
	public final void onPairEvent(int param, int value) {
		if (this.owner.callback != null) {
			try {
				this.owner.callback.onRangeChanged(param, value);

				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Int events are broadcast with null in both string slots.
		SdkService.sendTransmitterBroadcast(this.owner, null, null, param, value);
	}
}
