/*
 * Handles address lookups for the linkd manager and ignores any result whose seq differs from the
 * manager's compareSeq. The second matching failure wakes the manager's waiter. A success is
 * dropped when a link already exists; otherwise the addresses go to connectAddrs, and the waiter
 * is woken if that returns false.
 */
package com.yy.sdk.lbs;

import java.util.ArrayList;

final class AddrCallbackImpl
  implements AddrCallback
{
  private int failCount;
  final LbsLinkdManager manager;
  
  AddrCallbackImpl(LbsLinkdManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void onFailed(int seq)
  {
    if (seq == this.manager.compareSeq)
    {
      this.failCount += 1;
      if (this.failCount > 1) {
        this.manager.waiter.wakeUp();
      }
    }
  }
  
  @Override
  public final void onResolved(int seq, ArrayList addrs, boolean isWtAddr)
  {
    if (seq == this.manager.compareSeq)
    {
      synchronized (this.manager.linkLock)
      {
        // a link is already established
        if (this.manager.activeLink != null) {
          return;
        }
      }
      if (!this.manager.connectAddrs(addrs, isWtAddr)) {
        this.manager.waiter.wakeUp();
      }
    }
  }
}
