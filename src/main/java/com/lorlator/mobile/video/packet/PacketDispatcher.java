package com.lorlator.mobile.video.packet;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.send.packet.NetStats;
import com.lorlator.mobile.video.send.packet.ProbePacket;
import com.lorlator.mobile.video.send.packet.StatusPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PacketDispatcher
  implements PacketHandler
{
  @Override
  public final void handle(ByteBuffer paramByteBuffer)
  {
    PacketHeader.decode(paramByteBuffer);
    int i = paramByteBuffer.getInt();
    NetStats localNetStats;
    switch (i)
    {
    default: 
      paramByteBuffer.position(paramByteBuffer.position() - 4);
      // A nested command whose length field covers the whole remaining data
      if ((i == paramByteBuffer.remaining()) && (i >= 10))
      {
        ByteBuffer localByteBuffer = ByteBuffer.allocate(paramByteBuffer.remaining());
        paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        localByteBuffer.put(paramByteBuffer);
        localByteBuffer.rewind();
        int j = PacketUtil.readUri(localByteBuffer);
        Logger.info("yy-biz", "p2p cmd uri=" + j);
        switch (j)
        {
        case 5376770: 
          VideoEngine.getController().getPacketSink().handlePacket(localByteBuffer);
          break;
        case 2: 
        {
          StatusPacket localStatusPacket = new StatusPacket();
          localStatusPacket.decode(localByteBuffer);
          VideoEngine.getController().handleStatus(localStatusPacket);
          break;
        }
        case 3: 
          new ProbePacket();
          localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
          localByteBuffer.position(localByteBuffer.position() + 10);
          VideoEngine.getController().handleProbe();
          break;
        case 4: 
          VideoEngine.getController().getPacketSink().handleCommand();
          break;
        default: 
          Logger.warn("yy-biz", "unrecognized media transmitted uri=" + j);
          break;
        }
      }
      break;
    case 1: 
      localNetStats = new NetStats();
      localNetStats.bandwidth = paramByteBuffer.getFloat();
      localNetStats.jitter = paramByteBuffer.getFloat();
      localNetStats.packetCount = paramByteBuffer.getInt();
      localNetStats.lostCount = paramByteBuffer.getInt();
      localNetStats.rtt = paramByteBuffer.getFloat();
      localNetStats.rttVariance = paramByteBuffer.getFloat();
      localNetStats.delay = paramByteBuffer.getFloat();
      localNetStats.delayVariance = paramByteBuffer.getFloat();
      localNetStats.frameRate = paramByteBuffer.getFloat();
      localNetStats.quality = paramByteBuffer.getFloat();
      localNetStats.width = paramByteBuffer.getInt();
      localNetStats.height = paramByteBuffer.getInt();
      localNetStats.frameCount = paramByteBuffer.getInt();
      localNetStats.keyFrameCount = paramByteBuffer.getInt();
      localNetStats.dropCount = paramByteBuffer.getInt();
      if (paramByteBuffer.hasRemaining()) {
        localNetStats.errorCount = paramByteBuffer.getInt();
      }
      VideoEngine.getCodecBridge().updateNetStats(localNetStats);
      break;
    }
  }
}
