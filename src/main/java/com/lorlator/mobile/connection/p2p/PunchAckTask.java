/*
 * Sends TryPunch packets to one candidate peer address, once per puncher tick, until a TryPunchAck
 * connects a peer or its retries run out.
 */
package com.lorlator.mobile.connection.p2p;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.p2p.TryPunchPacket;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public final class PunchAckTask extends PunchTask {
    /**
     * At one send per tick, this allows about 20 ticks before the punch is failed.
     */
    private int ackRetryCount = 20;
    private ByteBuffer ackBuffer = ByteBuffer.allocate(18);
    private SocketAddress peerAddress;
    private int ackSeq = 0;

    public PunchAckTask(SocketAddress remoteAddr) {
        this.peerAddress = remoteAddr;
    }

    @Override
    public final void runPunch(HolePuncher puncher) {
        // isRemoteRequested turns true once any TryPunchAck has connected a peer, not only one
        // from this address.
        if (puncher.isRemoteRequested()) {
            this.active = false;
        } else if (this.ackRetryCount <= 0) {
            Logger.error("yy-p2p", "[p2p]punch failed due to no TryPunchAck recv.");
            puncher.onPunchFailed();
        } else {
            this.ackRetryCount--;
            TryPunchPacket ack = new TryPunchPacket();
            // The sequence starts at 0 and grows by one with each send.
            ack.seq = this.ackSeq;
            this.ackSeq++;
            ack.sessionId = puncher.getUid();
            this.ackBuffer.clear();
            ack.encode(this.ackBuffer);
            puncher.sendToPeer(this.ackBuffer, this.peerAddress);
        }
    }
}
