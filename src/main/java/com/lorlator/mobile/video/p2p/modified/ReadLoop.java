package com.lorlator.mobile.video.p2p.modified;

import android.os.SystemClock;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.PacketUtil;
import com.lorlator.mobile.video.p2p.KeepAliveAckPacket;
import com.lorlator.mobile.video.p2p.KeepAlivePacket;
import com.lorlator.mobile.video.p2p.TryPunchPacket;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

final class ReadLoop
  extends Thread
{
  private ByteBuffer buffer = ByteBuffer.allocate(2048);
  final HolePuncherImpl owner;
  
  public ReadLoop(HolePuncherImpl paramHolePuncherImpl)
  {
    super("p2p-read");
    this.owner = paramHolePuncherImpl;
  }
  
  @Override
  public final void run()
  {
    this.owner.running = true;
    while ((this.owner.running) && (this.owner.channel != null))
    {
      try
      {
        this.buffer.clear();
        SocketAddress localSocketAddress;
        synchronized (this)
        {
          if (this.owner.channel == null) {
            return;
          }
          localSocketAddress = NetworkUtils.receive(this.owner.channel, this.buffer);
        }
        if (localSocketAddress != null)
        {
          this.buffer.flip();
          if (!PacketUtil.isControlPacket(this.buffer))
          {
            int uri = PacketUtil.readUri(this.buffer);
            switch (uri)
            {
            case 5377026: 
            {
              Logger.debug("yy-p2p", "[HolePuncher]##TryPunch received:" + localSocketAddress);
              TryPunchPacket localTryPunchMessage = TryPunchPacket.parse(this.buffer);
              this.owner.onTryPunch(localSocketAddress, localTryPunchMessage);
              if (!this.owner.punchAckReceived)
              {
                this.owner.backAddr = localSocketAddress;
                this.owner.writeHandler.post(this.owner.backPunchTask);
              }
              break;
            }
            case 5377282: 
            {
              this.owner.peerAddr = localSocketAddress;
              Logger.debug("yy-p2p", "[HolePuncher]##TryPunchAck received:" + this.owner.peerAddr);
              this.owner.onTryPunchAck();
              break;
            }
            case 5377538: 
            {
              Logger.debug("yy-p2p", "[HolePuncher]p2p keep-alive received:" + localSocketAddress);
              KeepAlivePacket localKeepAliveMessage = KeepAlivePacket.parse(this.buffer);
              this.owner.onKeepAlive(localSocketAddress, localKeepAliveMessage);
              break;
            }
            case 5377794: 
            {
              KeepAliveAckPacket localKeepAliveAckMessage = KeepAliveAckPacket.parse(this.buffer);
              HolePuncherImpl localHolePuncherImpl1 = this.owner;
              localHolePuncherImpl1.heartbeatCount -= 1;
              this.owner.ackCount += 1;
              int i = (int)SystemClock.uptimeMillis() - localKeepAliveAckMessage.echoTimestamp;
              this.owner.rttSamples.add(i);
              int j = localKeepAliveAckMessage.rtt;
              int k = VideoEngine.getNetworkAddress().getRtt();
              if ((j > 0) && (k > 0)) {
                this.owner.peerRttSamples.add(j + k);
              }
              Logger.debug("yy-p2p", "[HolePuncher]p2p keep-alive ack. p2p RTT=" + i + ", from=" + localSocketAddress + ", hisRttMs=" + j + ",myRttMs=" + k);
              break;
            }
            default: 
            {
              Logger.error("yy-p2p", "[HolePuncher]unknown p2p msg, uri=" + uri);
              break;
            }
            }
          }
        }
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
  }
  
  public final void stopReading()
  {
    this.owner.running = false;
  }
}
