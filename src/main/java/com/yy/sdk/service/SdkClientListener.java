/*
 * Binder callback interface through which a client receives connection events (connected,
 * disconnected, kicked), state changes, and int-pair, string-pair and named-int events.
 */
package com.yy.sdk.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface SdkClientListener extends IInterface {

	public abstract void onConnected() throws RemoteException;

	public abstract void onDisconnected() throws RemoteException;

	public abstract void onKicked() throws RemoteException;

	public abstract void onStateChanged(int state) throws RemoteException;

	/**
	 * ListenerForwarder calls onRangeChanged for pair events and onMessage for string events.
	 */
	public abstract void onRangeChanged(int param, int value) throws RemoteException;

	public abstract void onMessage(String param, String value) throws RemoteException;

	public abstract void onNamedValue(String name, int value) throws RemoteException;
}
