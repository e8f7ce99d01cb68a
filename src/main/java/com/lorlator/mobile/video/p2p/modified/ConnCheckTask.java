/*
 * Decides whether the hole-punched link to the peer is alive, using counters that the owning
 * HolePuncherImpl shares with its read thread, and stores the verdict in owner.connected. A live
 * link with enough keep-alives and acks finishes punching through onPunchDone. A live link short
 * of them reposts punchAckTask on writeHandler after 1000 ms. A dead link notifies the listener
 * and then stops the owner.
 */
package com.lorlator.mobile.video.p2p.modified;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;

final class ConnCheckTask
  implements Runnable
{
  final HolePuncherImpl owner;
  
  ConnCheckTask(HolePuncherImpl puncher)
  {
    this.owner = puncher;
  }
  
  @Override
  public final void run()
  {
    Logger.verbose("yy-p2p", "p2p heartbeat balance count=" + this.owner.heartbeatCount + ",lastRecv=" + this.owner.lastKeepAliveTime);
    long now = SystemClock.uptimeMillis();
    // The link counts as alive while heartbeats stay balanced and the last keep-alive is recent.
    if ((this.owner.heartbeatCount <= 10) && ((this.owner.lastKeepAliveTime == 0L) || (now - this.owner.lastKeepAliveTime <= 5000L))) {
      this.owner.connected = true;
    } else {
      this.owner.connected = false;
    }
    if (this.owner.connected)
    {
      if ((this.owner.keepAliveCount >= 5) && (this.owner.ackCount >= 5))
      {
        Logger.debug("yy-p2p", "p2p conn check OK!");
        this.owner.onPunchDone();
      }
      else
      {
        this.owner.writeHandler.postDelayed(this.owner.punchAckTask, 1000L);
      }
    }
    else
    {
      Logger.debug("yy-video-p2p", "ConnCheckTask:stop p2p");
      // The listener is told before stop(false) tears the owner down.
      this.owner.listener.onBothConnected();
      Logger.warn("yy-p2p", "conn check failed, closing.");
      this.owner.stop(false);
    }
  }
}
