/*
 * Receives an address lookup result tagged with the sequence of the request that started it.
 */
package com.yy.sdk.lbs;

import java.util.ArrayList;

abstract interface AddrCallback
{
  public abstract void onFailed(int seq);
  
  public abstract void onResolved(int seq, ArrayList addrs, boolean isWtAddr);
}
