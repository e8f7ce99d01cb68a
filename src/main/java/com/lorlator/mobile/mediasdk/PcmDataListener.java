/*
 * Callback receiving an int array and how many of its values to use.
 */
package com.lorlator.mobile.mediasdk;

public abstract interface PcmDataListener
{
  public abstract void onPcmData(int[] values, int count);
}
