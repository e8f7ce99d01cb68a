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
          VideoEngine.getController().getRecvBuffer().handlePunchPacket(localByteBuffer);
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
          VideoEngine.getController().stopRetry();
          break;
        case 4: 
          VideoEngine.getController().getRecvBuffer().onP2pStop();
          break;
        default: 
          Logger.warn("yy-biz", "unrecognized media transmitted uri=" + j);
          break;
        }
      }
      break;
    case 1: 
      localNetStats = new NetStats();
      localNetStats.captureRate = paramByteBuffer.getFloat();
      localNetStats.playRate = paramByteBuffer.getFloat();
      localNetStats.codeRate = paramByteBuffer.getInt();
      localNetStats.iFrameVal = paramByteBuffer.getInt();
      localNetStats.playPktLoss = paramByteBuffer.getFloat();
      localNetStats.playFrameLoss = paramByteBuffer.getFloat();
      localNetStats.linkPktLoss = paramByteBuffer.getFloat();
      localNetStats.upResend = paramByteBuffer.getFloat();
      localNetStats.downResend = paramByteBuffer.getFloat();
      localNetStats.audioResend = paramByteBuffer.getFloat();
      localNetStats.rto = paramByteBuffer.getInt();
      localNetStats.playPktCodeRate = paramByteBuffer.getInt();
      localNetStats.sendPktCodeRate = paramByteBuffer.getInt();
      localNetStats.recvPktCodeRate = paramByteBuffer.getInt();
      localNetStats.sendWindowSize = paramByteBuffer.getInt();
      if (paramByteBuffer.hasRemaining()) {
        localNetStats.avgDecodeTime = paramByteBuffer.getInt();
      }
      VideoEngine.getCodecBridge().onRecvStat(localNetStats);
      break;
    }
  }
}
