/*
 * Internal callback for string-pair and int-pair events, implemented by ListenerForwarder.
 */
package com.yy.sdk.service;

abstract interface EventCallback {

	public abstract void onStringEvent(String param, String value);

	public abstract void onPairEvent(int param, int value);
}
