/*
 * Reader thread that receives UDP datagrams on the owner's socket and dispatches each one by type
 * code to the owning HolePuncher. Try-punches are answered, a punch ack records the peer,
 * keep-alives are answered and keep-alive acks update RTT statistics. It loops while the owner's
 * finished flag is set and its socket is non-null, and stopReading clears the flag.
 */
package com.lorlator.mobile.video.p2p;

import android.os.SystemClock;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.PacketUtil;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

final class P2pReadThread
    extends Thread
{
	final HolePuncher owner;
	
    public P2pReadThread(HolePuncher impl) {
		super("p2p-read");
		this.owner = impl;
	}

	/**
	 * Reused for every datagram: it is cleared before each receive and flipped after.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(2048);

    @Override
    public final void run() {
    	// Set here rather than in the constructor, so the loop condition holds on entry;
    	// stopReading clears it later.
    	owner.finished = true;
        while ((owner.finished) && (owner.socket != null)) {
            try {
                buffer.clear();
                SocketAddress from;
                // Locks this thread object, then rechecks the socket so that a receive is not
                // started once the socket has been cleared.
                synchronized (this) {
                    if (owner.socket == null)
                        return;
                    from = NetworkUtils.receive(owner.socket, buffer);
                }
                // nothing received within the socket timeout: re-check the loop condition
                if (from == null) {
                    continue;
                }
                buffer.flip();
                if (PacketUtil.isControlPacket(buffer) == true) {
                	continue;
                }
                
                final int uri = PacketUtil.readUri(buffer);
                switch (uri) {
                    case 0x520C02:            
                    	Logger.debug("yy-video-p2p", "[HolePuncher]##TryPunch received:" + from);
                        TryPunchPacket tryPunchAck = TryPunchPacket.parse(buffer);
                        owner.sendPunchPacket(from, tryPunchAck);
                        // While the owner's gotTryAck flag is false, the try-punch's sender is
                        // stored as backAddr and the owner's backTask is posted to punch toward
                        // it.
                        if (owner.gotTryAck == false) {
                        	owner.backAddr = from;
                        	owner.handler.post(owner.backTask);
                        }
                        break;

                    case 0x520D02:
                    	owner.peerAddr = from;
                    	Logger.debug("yy-video-p2p", "[HolePuncher]##TryPunchAck received:" + owner.peerAddr);
                        owner.onTryPunchAck();
                        break;

                    case 0x520E02: {
                    	Logger.debug("yy-video-p2p", "[HolePuncher]p2p keep-alive received:" + from);
                        KeepAlivePacket keepAlive = KeepAlivePacket.parse(buffer);
                        owner.onKeepAlive(from, keepAlive);
                    } break;

                    case 0x520F02: {
                        KeepAliveAckPacket keepAliveAck = KeepAliveAckPacket.parse(buffer);
                        // Each ack lowers the pending heartbeat count by one and raises the ack
                        // total by one.
                        --owner.heartbeatCount;
                        ++owner.ackCount;
                        // Both sides truncate uptime to int the same way, so the difference stays
                        // correct: sent at 4880 ms and acked at 5000 ms gives an rtt of 120.
                        int rtt = (int) SystemClock.uptimeMillis() - keepAliveAck.echoTimestamp;
                        owner.punchRtt.add(rtt);

                        int hisRttMs = keepAliveAck.rtt;
                        int myRttMs = VideoEngine.getNetworkAddress().getRtt();
                        if (hisRttMs > 0 && myRttMs > 0) {
                        	owner.totalRtt.add(hisRttMs + myRttMs);
                        }
                        Logger.debug("yy-video-p2p", "[HolePuncher]p2p keep-alive ack. p2p RTT=" + rtt +
                                ", from=" + from +
                                ", hisRttMs=" + hisRttMs + ",myRttMs=" + myRttMs);
                    } break;

                    default:
                        Logger.error("yy-p2p", "[HolePuncher]unknown p2p msg, uri=" + uri);
                        break;
                }

            } catch (IOException ie) {
                ie.printStackTrace();
                break;
            }
        }
	}
    
    public final void stopReading() {
    	owner.finished = false;
    }
}
