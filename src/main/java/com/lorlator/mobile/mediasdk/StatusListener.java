/*
 * Callback taking two ints; MissingPacketRequester passes a sequence and a uid.
 */
package com.lorlator.mobile.mediasdk;

public abstract interface StatusListener
{
  public abstract void onStatus(int first, int second);
}
