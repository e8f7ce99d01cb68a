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
  public final void handle(ByteBuffer paramByteBuffer)
  {
    int j = 0;
    MediaProto.NotifyVoicePkgNum localNotifyVoicePkgNum = new MediaProto.NotifyVoicePkgNum();
    if (localNotifyVoicePkgNum.parse(NetworkUtils.toByteArray(paramByteBuffer)))
    {
      Logger.debug("yy-stat", "NotifyPkgNumHandler: sendCount(" + localNotifyVoicePkgNum.sendCount + "), uid(" + (localNotifyVoicePkgNum.uid & 0xFFFFFFFFL) + ")");
      int i = localNotifyVoicePkgNum.sendCount > this.lastSendCount ? localNotifyVoicePkgNum.sendCount - this.lastSendCount : 0;
      this.lastSendCount = localNotifyVoicePkgNum.sendCount;
      int k = VideoEngine.getNetworkAddress().getRecvCount();
      int m = k > this.lastTotal ? k - this.lastTotal : j;
      this.lastTotal = k;
      byte[] arrayOfByte = MediaProto.toNotifyVoicePkgLoss(i, m, (int)SystemClock.uptimeMillis(), VideoEngine.getChannel().channelId);
      VideoEngine.getNetworkAddress().send(ByteBuffer.wrap(arrayOfByte));
    }
  }
  
  public final void reset()
  {
    this.lastSendCount = 0;
    this.lastTotal = 0;
  }
}
