/*
 * Callbacks a listener implements to hear about connect, disconnect and retry events.
 */
package com.lorlator.mobile.connection;

public abstract interface LinkListener {
	public abstract void onConnect();

	public abstract void onDisconnect();

	public abstract void onRetry();
}
