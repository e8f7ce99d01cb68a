/*
 * Parses a voice packet-count notice and turns its cumulative send count and the local receive
 * count into deltas since the previous notice. It then sends a loss notice built by MediaProto
 * through the network address. The last totals persist between calls until reset zeroes them, and
 * a notice that fails to parse sends nothing and leaves them unchanged.
 */
package com.lorlator.mobile.video.packet;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

import java.nio.ByteBuffer;

public final class VoicePkgNumHandler
  implements PacketHandler
{
  private int lastSendCount = 0;
  private int lastTotal = 0;
  
  @Override
  public final void handle(ByteBuffer buffer)
  {
    MediaProto.NotifyVoicePkgNum notify = new MediaProto.NotifyVoicePkgNum();
    if (notify.parse(NetworkUtils.toByteArray(buffer)))
    {
      // The uid is masked to print as unsigned.
      Logger.debug("yy-stat", "NotifyPkgNumHandler: sendCount(" + notify.sendCount + "), uid(" + (notify.uid & 0xFFFFFFFFL) + ")");
      // A count that stays the same or falls gives a delta of 0 but still becomes the new
      // baseline, e.g. 100 then 140 gives 40, and a following 120 gives 0 with a baseline of 120.
      int sendDelta = notify.sendCount > this.lastSendCount ? notify.sendCount - this.lastSendCount : 0;
      this.lastSendCount = notify.sendCount;
      int recvCount = VideoEngine.getNetworkAddress().getRecvCount();
      int recvDelta = recvCount > this.lastTotal ? recvCount - this.lastTotal : 0;
      this.lastTotal = recvCount;
      byte[] packet = MediaProto.toNotifyVoicePkgLoss(sendDelta, recvDelta, (int)SystemClock.uptimeMillis(), VideoEngine.getChannel().channelId);
      VideoEngine.getNetworkAddress().send(ByteBuffer.wrap(packet));
    }
  }
  
  public final void reset()
  {
    this.lastSendCount = 0;
    this.lastTotal = 0;
  }
}
