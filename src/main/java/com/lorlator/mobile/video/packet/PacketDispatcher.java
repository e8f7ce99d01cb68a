/*
 * Handles one received media packet. PacketHeader.decode rewinds and reads past the 22-byte
 * header, and the next int picks the route. A value of 1 introduces a NetStats record, which is
 * passed to the codec bridge. Any other value is reread as the length of a nested command: if it
 * matches the remaining bytes, the command is routed by its uri to the controller or its receive
 * buffer, and otherwise the packet is dropped.
 */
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
  public final void handle(ByteBuffer buffer)
  {
    PacketHeader.decode(buffer);
    int i = buffer.getInt();
    NetStats stats;
    switch (i)
    {
    default: 
      // Stepping back 4 bytes makes the int just read the first field of the nested command.
      buffer.position(buffer.position() - 4);
      // A nested command whose length field covers the whole remaining data
      if ((i == buffer.remaining()) && (i >= 10))
      {
        // Copying into a fresh buffer puts the command at offset 0, so readUri's absolute offset 4
        // finds its uri, and the minimum of 10 ensures those bytes exist. E.g. with 26 bytes left,
        // a first int of 26 is routed and 25 is dropped.
        ByteBuffer command = ByteBuffer.allocate(buffer.remaining());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        command.put(buffer);
        command.rewind();
        int uri = PacketUtil.readUri(command);
        Logger.info("yy-biz", "p2p cmd uri=" + uri);
        switch (uri)
        {
        case 5376770: 
          VideoEngine.getController().getRecvBuffer().handlePunchPacket(command);
          break;
        case 2: 
        {
          StatusPacket status = new StatusPacket();
          status.decode(command);
          VideoEngine.getController().handleStatus(status);
          break;
        }
        // Only the uri matters for this command: no field of its body is read before stopRetry.
        case 3: 
          new ProbePacket();
          command.order(ByteOrder.LITTLE_ENDIAN);
          command.position(command.position() + 10);
          VideoEngine.getController().stopRetry();
          break;
        case 4: 
          VideoEngine.getController().getRecvBuffer().onP2pStop();
          break;
        default: 
          Logger.warn("yy-biz", "unrecognized media transmitted uri=" + uri);
          break;
        }
      }
      break;
    // Fifteen 4-byte fields are read in fixed order (60 bytes). avgDecodeTime is read only if
    // bytes remain, so records with or without it are both accepted.
    case 1: 
      stats = new NetStats();
      stats.captureRate = buffer.getFloat();
      stats.playRate = buffer.getFloat();
      stats.codeRate = buffer.getInt();
      stats.iFrameVal = buffer.getInt();
      stats.playPktLoss = buffer.getFloat();
      stats.playFrameLoss = buffer.getFloat();
      stats.linkPktLoss = buffer.getFloat();
      stats.upResend = buffer.getFloat();
      stats.downResend = buffer.getFloat();
      stats.audioResend = buffer.getFloat();
      stats.rto = buffer.getInt();
      stats.playPktCodeRate = buffer.getInt();
      stats.sendPktCodeRate = buffer.getInt();
      stats.recvPktCodeRate = buffer.getInt();
      stats.sendWindowSize = buffer.getInt();
      if (buffer.hasRemaining()) {
        stats.avgDecodeTime = buffer.getInt();
      }
      VideoEngine.getCodecBridge().onRecvStat(stats);
      break;
    }
  }
}
