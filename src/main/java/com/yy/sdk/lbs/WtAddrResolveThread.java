package com.yy.sdk.lbs;

import com.yy.sdk.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Resolves the WT_LBS address list on its own thread and reports exactly one outcome, onResolved
 * or onFailed, tagged with seq.
 */
final class WtAddrResolveThread
  extends Thread
{
  final AddrCallback callback;
  final LbsLinkdManager linkdManager;
  final int seq;
  
  WtAddrResolveThread(LbsLinkdManager paramLbsLinkdManager, int paramInt, AddrCallback paramAddrCallback)
  {
    this.linkdManager = paramLbsLinkdManager;
    this.seq = paramInt;
    this.callback = paramAddrCallback;
  }
  
  @Override
  public final void run()
  {
    Logger.debug("lorlator-lbs", "LbsLinkdManager.start getLBSAddrs WT: seq=" + this.seq);
    // DNS is queried only when loadAddrs returns null. An empty cached list skips resolution and
    // ends in onFailed.
    ArrayList localArrayList = this.linkdManager.loadAddrs("WT_LBS");
    if (localArrayList == null)
    {
      InetAddress[] localAddresses = null;
      try
      {
        Logger.debug("lorlator-lbs", "LbsLinkdManager.start resolve:" + this.linkdManager.wtLbsHost);
        localAddresses = InetAddress.getAllByName(this.linkdManager.wtLbsHost);
      }
      catch (UnknownHostException localUnknownHostException)
      {
        localUnknownHostException.printStackTrace();
      }
      // On UnknownHostException the array stays null, so the run ends in onFailed.
      if (localAddresses != null)
      {
        localArrayList = new ArrayList();
        // keep at most three resolved addresses
        int i = 0;
        while ((i < localAddresses.length) && (i < 3))
        {
          localArrayList.add(localAddresses[i]);
          i += 1;
        }
        // Only a non-empty result is cached.
        if (!localArrayList.isEmpty()) {
          this.linkdManager.saveAddrs("WT_LBS", localArrayList);
        }
      }
    }
    if ((localArrayList != null) && (!localArrayList.isEmpty()))
    {
      Logger.debug("lorlator-lbs", "LbsLinkdManager.getLBSAddrs WT success: seq=" + this.seq);
      this.callback.onResolved(this.seq, localArrayList, true);
      return;
    }
    Logger.debug("lorlator-lbs", "LbsLinkdManager.getLBSAddrs WT failed: seq=" + this.seq);
    this.callback.onFailed(this.seq);
  }
}
