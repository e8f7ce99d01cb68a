/*
 * Looks up the WT LBS addresses on its own thread and reports them to an AddrCallback tagged with
 * its seq. Addresses saved under WT_LBS are used first. Otherwise the host in the manager's
 * wtLbsHost is resolved through DNS and the first results are saved for later. Results reach
 * onResolved with isWtAddr set to true, or onFailed when no address was found.
 */
package com.yy.sdk.lbs;

import com.yy.sdk.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

final class WtAddrResolveThread
  extends Thread
{
  final AddrCallback callback;
  final LbsLinkdManager linkdManager;
  final int seq;
  
  WtAddrResolveThread(LbsLinkdManager linkdManager, int seq, AddrCallback callback)
  {
    this.linkdManager = linkdManager;
    this.seq = seq;
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    Logger.debug("lorlator-lbs", "LbsLinkdManager.start getLBSAddrs WT: seq=" + this.seq);
    ArrayList addrs = this.linkdManager.loadAddrs("WT_LBS");
    if (addrs == null)
    {
      InetAddress[] resolved = null;
      try
      {
        Logger.debug("lorlator-lbs", "LbsLinkdManager.start resolve:" + this.linkdManager.wtLbsHost);
        // An UnknownHostException leaves resolved null, which ends in onFailed.
        resolved = InetAddress.getAllByName(this.linkdManager.wtLbsHost);
      }
      catch (UnknownHostException e)
      {
        e.printStackTrace();
      }
      if (resolved != null)
      {
        addrs = new ArrayList();
        // keep at most three resolved addresses
        int i = 0;
        while ((i < resolved.length) && (i < 3))
        {
          addrs.add(resolved[i]);
          i += 1;
        }
        // Only a non-empty list is saved.
        if (!addrs.isEmpty()) {
          this.linkdManager.saveAddrs("WT_LBS", addrs);
        }
      }
    }
    // A saved list that is non-null but empty skips DNS and still ends in onFailed.
    if ((addrs != null) && (!addrs.isEmpty()))
    {
      Logger.debug("lorlator-lbs", "LbsLinkdManager.getLBSAddrs WT success: seq=" + this.seq);
      this.callback.onResolved(this.seq, addrs, true);
      return;
    }
    Logger.debug("lorlator-lbs", "LbsLinkdManager.getLBSAddrs WT failed: seq=" + this.seq);
    this.callback.onFailed(this.seq);
  }
}
