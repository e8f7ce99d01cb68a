/*
 * Heartbeats a connected peer over the punched socket. Each tick, runPunch sends a probe stamped
 * with the current uptime. The peer's onKeepAliveReceived echoes that stamp in a PairPacket, and
 * onKeepAliveAck turns the echo into a round-trip time fed to the puncher's LinkQualityMeter. If
 * the meter stops allowing sends, the punch is failed.
 */
package com.lorlator.mobile.connection.p2p;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.p2p.PairPacket;
import com.lorlator.mobile.video.p2p.PunchPacketV2;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class KeepAliveTask extends PunchTask {
    private SocketAddress peerAddress;
    /**
     * One 62-byte little-endian buffer shared by outgoing probes and replies.
     */
    private ByteBuffer sendBuffer = ByteBuffer.allocate(62);
    /**
     * Stays -1 until the first ack arrives.
     */
    private int rttMs = -1;

    public KeepAliveTask(SocketAddress peerAddress) {
        this.peerAddress = peerAddress;
        this.sendBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public final void runPunch(HolePuncher puncher) {
        if (puncher.getStats().allowSend()) {
            PunchPacketV2 request = new PunchPacketV2();
            request.sessionId = puncher.getUid();
            // Uptime is truncated to int, and the ack subtracts in int arithmetic, so the
            // difference stays correct across wraparound for short intervals.
            request.timestamp = (int) SystemClock.uptimeMillis();
            request.value = puncher.getStats().nextProbe();
            this.sendBuffer.clear();
            request.encode(this.sendBuffer);
            // Flipped so only the encoded bytes are sent.
            this.sendBuffer.flip();
            puncher.sendToPeer(this.sendBuffer, this.peerAddress);
            Logger.debug("yy-p2p", "[p2p]send keepalive, to " + this.peerAddress + ",cmd2=" + this);
            return;
        }
        puncher.onPunchFailed();
        Logger.error("yy-p2p", "[p2p]punch failed due to beartbeat not balance.");
    }

    public final void onKeepAliveReceived(HolePuncher puncher, ByteBuffer payload, SocketAddress from) {
        PunchPacketV2 request = new PunchPacketV2();
        // Sets the caller's buffer to little-endian before decoding.
        payload.order(ByteOrder.LITTLE_ENDIAN);
        request.decode(payload);
        Logger.debug("yy-p2p", "[p2p]recv keepalive, from:" + from);
        puncher.getStats().onSeq(request.value);
        PairPacket response = new PairPacket();
        response.sessionId = request.sessionId;
        response.seq = request.timestamp;
        this.sendBuffer.clear();
        response.encode(this.sendBuffer);
        this.sendBuffer.flip();
        puncher.sendToPeer(this.sendBuffer, from);
    }

    public final void onKeepAliveAck(HolePuncher puncher, ByteBuffer payload, SocketAddress from) {
        PairPacket response = new PairPacket();
        payload.order(ByteOrder.LITTLE_ENDIAN);
        response.decode(payload);
        // For example, a probe stamped 1000 and acked at 1045 gives 45 ms.
        this.rttMs = ((int) SystemClock.uptimeMillis()) - response.seq;
        puncher.getStats().onRtt(this.rttMs);
        Logger.debug("yy-p2p", "[p2p]recv keepalive ack,from:" + from + ",p2pRtt:" + this.rttMs);
    }

    public final int getRtt() {
        return this.rttMs;
    }
}
