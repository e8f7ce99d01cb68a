/*
 * Reports minimum, average and maximum delay as integers.
 */
package com.lorlator.mobile.audio.stat.data;

public abstract interface DelayProvider
{
  public abstract int getMinDelay();
  
  public abstract int getAvgDelay();
  
  public abstract int getMaxDelay();
}
