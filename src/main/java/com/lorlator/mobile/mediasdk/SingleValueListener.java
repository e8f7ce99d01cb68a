/*
 * Callback carrying one int value, such as the uid PlayerTimeoutTask reports.
 */
package com.lorlator.mobile.mediasdk;

public abstract interface SingleValueListener
{
  public abstract void onValue(int value);
}
