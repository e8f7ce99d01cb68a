/*
 * Runs the peer socket's receive loop on its own thread. Each datagram from owner.channel lands in
 * one reused 2048-byte buffer, and control packets are skipped. The rest are routed by the
 * little-endian uri at offset 4 to the owner's TryPunch, TryPunchAck and keep-alive handlers.
 * Keep-alive acks are handled inline, updating heartbeatCount, ackCount and the RTT sample lists
 * that ConnCheckTask and the owner read. The loop runs while owner.running is true and the channel
 * is non-null, and stopReading ends it by clearing running.
 */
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
  /**
   * Reused for every datagram: it is cleared before each receive and flipped before parsing.
   */
  private ByteBuffer buffer = ByteBuffer.allocate(2048);
  final HolePuncherImpl owner;
  
  public ReadLoop(HolePuncherImpl puncher)
  {
    super("p2p-read");
    this.owner = puncher;
  }
  
  @Override
  public final void run()
  {
    // The flag is set here when the thread starts, so a stopReading call made before start is
    // overwritten.
    this.owner.running = true;
    while ((this.owner.running) && (this.owner.channel != null))
    {
      try
      {
        this.buffer.clear();
        SocketAddress from;
        // The channel is checked again under the lock because the loop condition read it earlier
        // and it may since have become null.
        synchronized (this)
        {
          if (this.owner.channel == null) {
            return;
          }
          from = NetworkUtils.receive(this.owner.channel, this.buffer);
        }
        if (from != null)
        {
          this.buffer.flip();
          if (!PacketUtil.isControlPacket(this.buffer))
          {
            int uri = PacketUtil.readUri(this.buffer);
            switch (uri)
            {
            case 5377026: 
            {
              Logger.debug("yy-p2p", "[HolePuncher]##TryPunch received:" + from);
              TryPunchPacket tryPunch = TryPunchPacket.parse(this.buffer);
              this.owner.onTryPunch(from, tryPunch);
              // Until a punch ack has arrived, each TryPunch sender becomes backAddr and a
              // back-punch is queued; after that, TryPunch is only passed to onTryPunch.
              if (!this.owner.punchAckReceived)
              {
                this.owner.backAddr = from;
                this.owner.writeHandler.post(this.owner.backPunchTask);
              }
              break;
            }
            case 5377282: 
            {
              this.owner.peerAddr = from;
              Logger.debug("yy-p2p", "[HolePuncher]##TryPunchAck received:" + this.owner.peerAddr);
              this.owner.onTryPunchAck();
              break;
            }
            case 5377538: 
            {
              Logger.debug("yy-p2p", "[HolePuncher]p2p keep-alive received:" + from);
              KeepAlivePacket keepAlive = KeepAlivePacket.parse(this.buffer);
              this.owner.onKeepAlive(from, keepAlive);
              break;
            }
            case 5377794: 
            {
              KeepAliveAckPacket ack = KeepAliveAckPacket.parse(this.buffer);
              // Each ack lowers heartbeatCount, which ConnCheckTask requires to stay at most 10,
              // and raises ackCount, which it requires to reach 5.
              this.owner.heartbeatCount -= 1;
              this.owner.ackCount += 1;
              // Uptime is truncated to int before the echoed stamp is subtracted, e.g. 120500 -
              // 120380 gives an RTT of 120 ms.
              int p2pRtt = (int)SystemClock.uptimeMillis() - ack.echoTimestamp;
              this.owner.rttSamples.add(p2pRtt);
              int peerRtt = ack.rtt;
              int myRtt = VideoEngine.getNetworkAddress().getRtt();
              // The combined sample is kept only when both sides report a positive RTT, e.g. 40 +
              // 60 is stored as 100.
              if ((peerRtt > 0) && (myRtt > 0)) {
                this.owner.peerRttSamples.add(peerRtt + myRtt);
              }
              Logger.debug("yy-p2p", "[HolePuncher]p2p keep-alive ack. p2p RTT=" + p2pRtt + ", from=" + from + ", hisRttMs=" + peerRtt + ",myRttMs=" + myRtt);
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
      catch (IOException e)
      {
        // A failed receive is printed and the loop keeps running; only running or a null channel
        // stops it.
        e.printStackTrace();
      }
    }
  }
  
  public final void stopReading()
  {
    this.owner.running = false;
  }
}
