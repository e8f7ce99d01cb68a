/*
 * Keeps a link alive and measured. beat() is called repeatedly and, when due, sends ping, check
 * and P2P-ping packets through the subclass's sendPacket; handleIncoming() classifies each
 * received packet and updates counters from the replies. Ping and check miss counts rise with each
 * send and drop to zero when handleIncoming() sees any packet; once either passes its limit, the
 * engine config's onConnBreak is called with this channel. Ping replies feed the round-trip
 * samples that getRtt() averages and that P2P pings advertise. setPingEnabled, setCheckEnabled and
 * setP2pEnabled register the channel with the engine's network controller when switched on.
 */
package com.lorlator.mobile.video.network;

import android.os.SystemClock;

import com.lorlator.mobile.connection.LinkQualityMeter;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.MediaProto.CheckRes;
import com.lorlator.mobile.mediasdk.MediaProto.P2pPing3;
import com.lorlator.mobile.mediasdk.MediaProto.PingRes;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.ChannelInfo;
import com.lorlator.mobile.video.VideoMonitor;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.ExtHeaderInfo;
import com.lorlator.mobile.video.packet.PacketUtil;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.stat.MovingAverage;

import java.nio.ByteBuffer;

public abstract class HeartbeatChannel implements Endpoint, NetworkAddress
{
    /**
     * Uptime of the last beat that did work. It is -1 until then, so the first beat() is always
     * due.
     */
    private long lastBeatTime;
    /**
     * Pings sent since the last received packet, compared against maxMissed().
     */
    private int pingMissed;
    /**
     * Checks sent since the last received packet; more than 10 signals a break.
     */
    private int checkMissed;
    private long lastPingTime;
    private long lastCheckTime;
    /**
     * Counted only for type-5 control packets: recvCount counts all of them, p2pRecvCount those
     * with payload and no extension header, and recvBytes sums the buffer limits of those without
     * payload.
     */
    private int recvCount;
    private int p2pRecvCount;
    private long recvBytes;
    private volatile boolean pingEnabled;
    protected LinkQualityMeter rxBuffer;
    /**
     * Round-trip samples in milliseconds, taken from ping replies; constructed with 6.
     */
    private MovingAverage rttTracker;
    private int p2pSerial;
    private volatile boolean p2pEnabled;
    private long lastP2pTime;
    /**
     * Number of accepted P2P ping echoes and the sum of their hop round-trips.
     */
    private int p2pCount;
    private int checkSum;
    /**
     * Uplink counters copied from the most recent parsed ping reply.
     */
    private int upLinkSend;
    private int upLinkRecv;
    private volatile boolean checkEnabled;
    
    public HeartbeatChannel() {
        this.lastBeatTime = -1L;
        this.rttTracker = new MovingAverage(6);
        this.rxBuffer = new LinkQualityMeter();
    }
    
    /**
     * -1 until the first ping reply with a usable timestamp adds a sample.
     */
    @Override
    public final int getRtt() {
        return this.rttTracker.isEmpty() ? -1 : this.rttTracker.getAverage();
    }
    
    /**
     * With the default of 2, the third unanswered ping triggers a break; subclasses may override
     * it.
     */
    protected int maxMissed() {
        return 2;
    }
    
    /**
     * Enabling and disabling both clear the ping miss count. Only enabling registers with the
     * network controller; beat() reads the flag on each call.
     */
    @Override
    public final void setPingEnabled(final boolean pingEnabled) {
        this.pingMissed = 0;
        if (this.pingEnabled = pingEnabled) {
            VideoEngine.getNetworkController().register(this);
        }
    }
    
    @Override
    public final void setCheckEnabled(final boolean checkEnabled) {
        this.checkMissed = 0;
        if (this.checkEnabled = checkEnabled) {
            VideoEngine.getNetworkController().register(this);
        }
    }
    
    /**
     * Sends one check packet stamped with the truncated uptime and the channel's uid, sid and
     * token, and counts it as missed until a packet arrives. When isConnected() is true it reads
     * one reply with receive() and returns true only if that parses as a CheckRes; otherwise the
     * send alone counts as success. lastCheckTime moves only on success.
     */
    @Override
    public final boolean sendCheck() {
        final long uptimeMillis = SystemClock.uptimeMillis();
        final ChannelInfo channel = VideoEngine.getChannel();
        final byte[] checkPacket = MediaProto.toCheckPacket(channel.uid, channel.sid, (int)uptimeMillis, channel.token);
        if (checkPacket == null) {
            Logger.error("yy-network", "toCheckPacket return null");
            return false;
        }
        this.sendPacket(ByteBuffer.wrap(checkPacket));
        // The eleventh unbalanced check calls onConnBreak, and each later check calls it again
        // until a received packet resets the count.
        if (++this.checkMissed > 10) {
            Logger.error("yy-network", "network break because of check is not balanced, mCheckSendMinusRecv = " + this.checkMissed);
            VideoEngine.getConfig().onConnBreak(this);
        }
        Logger.debug("yy-network", "checkBeat " + this.getAddress());
        if (this.isConnected()) {
            final ByteBuffer response = this.receive();
            if (response == null) {
                Logger.debug("yy-network", "checkBeat return null");
                return false;
            }
            if (!new MediaProto.CheckRes().parse(NetworkUtils.toByteArray(response))) {
                Logger.error("yy-network", "checkBeat parse res fail");
                return false;
            }
            this.lastCheckTime = uptimeMillis;
            Logger.debug("yy-network", "checkBeat success");
            return true;
        }
        this.lastCheckTime = uptimeMillis;
        return true;
    }
    
    /**
     * Unlike the other toggles it leaves the miss counters as they are; only enabling registers.
     */
    @Override
    public final void setP2pEnabled(final boolean p2pEnabled) {
        if (this.p2pEnabled = p2pEnabled) {
            VideoEngine.getNetworkController().register(this);
        }
    }
    
    /**
     * Parses a P2pPing3 echo and, unless it carries this client's uid, logs each hop and decides
     * whether the summed hop round-trip is usable.
     */
    private void handleP2PPingRes(final ByteBuffer byteBuffer) {
        Logger.debug("yy-network", "handleP2PPingRes " + this.getAddress());
        final MediaProto.P2pPing3 ping = new MediaProto.P2pPing3();
        if (!ping.parse(NetworkUtils.toByteArray(byteBuffer))) {
            return;
        }
        if (ping.uid == VideoEngine.getChannel().uid) {
            Logger.verbose("yy-network", "P2pPing3 echo from myself, ignore");
            return;
        }
        // The sum counts only when this channel already has an RTT and every hop value is
        // positive.
        int allPositive = 0;
        if (this.getRtt() > 0) {
            allPositive = 1;
        }
        int i = 0;
        int rttSum = 0;
        while (i < ping.values.length) {
            if (ping.values[i] <= 0) {
                allPositive = 0;
            }
            rttSum += ping.values[i];
            // A hop id carries the IPv4 address in its high word and the port in its low word
            final long hopId = ping.hopIds[i];
            // The four bytes are listed from least to most significant of the high word.
            final int ip = NetworkUtils.readLittleEndianInt(new byte[] { (byte)(hopId >> 32 & 0xFFL), (byte)(hopId >> 40 & 0xFFL), (byte)(hopId >> 48 & 0xFFL), (byte)(hopId >> 56 & 0xFFL) });
            final int port = NetworkUtils.readLittleEndianInt(new byte[] { (byte)(hopId & 0xFFL), (byte)(hopId >> 8 & 0xFFL), (byte)(hopId >> 16 & 0xFFL), (byte)(hopId >> 24 & 0xFFL) });
            Logger.debug("yy-network", "ID" + i + " ip " + NetworkUtils.intToIp(ip) + " port " + port + " value " + ping.values[i]);
            ++i;
        }
        if (allPositive == 0) {
            Logger.debug("yy-network", "Mutual detect p2pPing3");
        }
        else if (rttSum > 10000 || rttSum < 0) {
            Logger.error("yy-network", "P2pPing3 ERROR!!! from UDP cursid:" + ping.cursid + " uid:" + ping.uid + " serial:" + ping.serial + " rtt:" + rttSum);
        }
        else {
            ++this.p2pCount;
            this.checkSum += rttSum;
            Logger.debug("yy-network", "P2pPing3 from UDP cursid:" + ping.cursid + " uid:" + ping.uid + " serial:" + ping.serial + " rtt:" + rttSum);
        }
        // Set for every parsed echo from another uid, whichever branch ran.
        VideoMonitor.enabled = true;
    }
    
    /**
     * Sends one leave packet for the current channel; nothing is sent if building it fails.
     */
    protected final void sendLeave() {
        final ChannelInfo channel = VideoEngine.getChannel();
        final byte[] leaveUdpPacket = MediaProto.toLeaveUdpPacket(channel.uid, channel.sid, channel.token);
        if (leaveUdpPacket == null) {
            Logger.error("yy-network", "leaveUDP return null");
            return;
        }
        this.sendPacket(ByteBuffer.wrap(leaveUdpPacket));
    }
    
    /**
     * Returns true only for ping, check and P2P ping replies, which are handled here; control
     * packets and other URIs return false.
     */
    protected final boolean handleIncoming(final ByteBuffer byteBuffer) {
        // Any arrival shows the link is alive, so both miss counters clear before the packet is
        // classified.
        this.checkMissed = 0;
        this.pingMissed = 0;
        if (PacketUtil.isControlPacket(byteBuffer)) {
            // Type-5 packets with both an extension header and payload raise only recvCount.
            if (PacketUtil.readType(byteBuffer) == 5) {
                ++this.recvCount;
                final ExtHeaderInfo header = ProtoPacket.parseHeader(byteBuffer);
                if (!header.hasExt && header.hasPayload) {
                    ++this.p2pRecvCount;
                }
                else if (!header.hasPayload) {
                    this.recvBytes += byteBuffer.limit();
                }
            }
            return false;
        }
        final int uri = PacketUtil.readUri(byteBuffer);
        if (uri == 208642) {
            Logger.debug("yy-network", "handlePingRes " + this.getAddress());
            final MediaProto.PingRes pingRes = new MediaProto.PingRes();
            if (pingRes.parse(NetworkUtils.toByteArray(byteBuffer))) {
                this.pingMissed = 0;
                this.upLinkSend = pingRes.upLinkSend;
                this.upLinkRecv = pingRes.upLinkRecv;
                final int now = (int)SystemClock.uptimeMillis();
                // Only a timestamp earlier than now yields a sample. Example: now 5000 and stampc
                // 4880 give 120 ms, which is stored and sent back as both values of a real-RTT
                // packet.
                if (pingRes.stampc < now) {
                    final int rtt = now - pingRes.stampc;
                    this.rttTracker.add(rtt);
                    final ChannelInfo channel = VideoEngine.getChannel();
                    this.sendPacket(ByteBuffer.wrap(MediaProto.toMediaProxyRealRtt2(channel.sid, channel.uid, rtt, rtt)));
                }
            }
            else {
                Logger.warn("yy-network", "parse PingRes fail, len = " + byteBuffer.limit());
            }
            return true;
        }
        if (uri == 209154) {
            Logger.debug("yy-network", "handleCheckRes " + this.getAddress());
            if (!new MediaProto.CheckRes().parse(NetworkUtils.toByteArray(byteBuffer))) {
                Logger.warn("yy-network", "parse CheckRes fail, len = " + byteBuffer.limit());
            }
            else {
                this.checkMissed = 0;
            }
            return true;
        }
        if (uri == 41218) {
            this.handleP2PPingRes(byteBuffer);
            return true;
        }
        return false;
    }
    
    /**
     * Drops all RTT samples, so getRtt() returns -1 and P2P pings wait until a new ping reply
     * arrives; also clears both miss counts.
     */
    protected final void resetRtt() {
        this.rttTracker.reset();
        this.pingMissed = 0;
        this.checkMissed = 0;
    }
    
    @Override
    public int getRecvCount() {
        return this.recvCount;
    }
    
    @Override
    public final int getP2pRecvCount() {
        return this.p2pRecvCount;
    }
    
    @Override
    public long getRecvBytes() {
        return this.recvBytes;
    }
    
    /**
     * Returns 3 whether or not work was due. Ping, check and P2P sends each have their own
     * interval on top of the one-second gate and are attempted only while isConnected() returns
     * false; onBeat() runs at the end of every due beat.
     */
    @Override
    public final int beat() {
        final long uptimeMillis = SystemClock.uptimeMillis();
        // Heartbeat work runs at most once per second
        final boolean due = this.lastBeatTime <= 0L || this.lastBeatTime + 1000L < uptimeMillis;
        if (due) {
            this.lastBeatTime = uptimeMillis;
            // lastPingTime starts at 0, so the first ping goes out once uptime exceeds
            // getPingInterval().
            final boolean shouldPing = !this.isConnected() && this.pingEnabled && uptimeMillis - this.lastPingTime > this.getPingInterval();
            if (shouldPing && this.pingEnabled) {
                final long pingTime = SystemClock.uptimeMillis();
                final ChannelInfo channel = VideoEngine.getChannel();
                final byte[] pingPacket = MediaProto.toPingPacket(channel.uid, channel.sid, (int)pingTime, channel.token, this.getSendCount());
                // A failed build counts nothing and keeps lastPingTime, so the next due beat tries
                // again.
                if (pingPacket == null) {
                    Logger.error("yy-network", "toPingPacket return null");
                }
                else {
                    this.sendPacket(ByteBuffer.wrap(pingPacket));
                    // Example with maxMissed() 2: the first two pings leave the count at 1 and 2;
                    // the third makes it 3 and calls onConnBreak, unless a packet arrived in
                    // between.
                    if (++this.pingMissed > this.maxMissed()) {
                        Logger.error("yy-network", "network break because of ping is not balanced, mPingSendMinusRecv = " + this.pingMissed);
                        VideoEngine.getConfig().onConnBreak(this);
                    }
                    Logger.debug("yy-network", "heartBeat " + this.getAddress());
                    this.lastPingTime = pingTime;
                }
            }
            final boolean shouldCheck = !this.isConnected() && this.checkEnabled && uptimeMillis - this.lastCheckTime > this.getCheckInterval();
            if (shouldCheck) {
                this.sendCheck();
            }
            // P2P pings go out at most every 5 s and only once a ping reply has produced an RTT.
            // lastP2pTime moves only after a send, so a missing RTT or a failed build is retried
            // on the next due beat.
            if (!this.isConnected() && this.p2pEnabled && uptimeMillis - this.lastP2pTime > 5000L) {
                final int rtt = this.getRtt();
                if (rtt == -1) {
                    Logger.warn("yy-network", "not read to p2p: ");
                }
                else {
                    final ChannelInfo channel2 = VideoEngine.getChannel();
                    // Advertises a single hop with id 0 and this channel's RTT; the serial is
                    // pre-incremented, so the first one sent is 1.
                    final byte[] p2pPing3 = MediaProto.toP2pPing3(channel2.sid, channel2.uid, ++this.p2pSerial, 1, new long[] { 0L }, new int[] { rtt });
                    if (p2pPing3 == null) {
                        Logger.error("yy-network", "toP2pPing3 return null");
                    }
                    else {
                        Logger.debug("yy-network", "[video-chann]send p2pPing3, serial:" + this.p2pSerial + ",rttMs:" + rtt);
                        this.sendPacket(ByteBuffer.wrap(p2pPing3));
                        this.lastP2pTime = SystemClock.uptimeMillis();
                    }
                }
            }
            this.onBeat(uptimeMillis);
        }
        return 3;
    }
    
    /**
     * Hook for subclasses, called with the uptime the beat used; it does nothing here.
     */
    protected void onBeat(final long now) {
    }
    
    @Override
    public final int getRto() {
        return this.rxBuffer.computeQuality();
    }
    
    /**
     * Role bits set by the link chooser: 16 choosing, 32 logged in, 64 probing.
     */
    private volatile int roles;
    private volatile boolean modifiedMode;

    /**
     * Sets or clears one bit and keeps the others. Example: roles 48 with setChoosing(false)
     * becomes 32.
     */
    private void setRole(final int bit, final boolean on) {
        this.roles = on ? (this.roles | bit) : (this.roles & ~bit);
    }

    @Override
    public final void setChoosing(final boolean choosing) {
        this.setRole(16, choosing);
    }

    @Override
    public final void setLoggedIn(final boolean loggedIn) {
        this.setRole(32, loggedIn);
    }

    @Override
    public final void setProbing(final boolean probing) {
        this.setRole(64, probing);
    }

    @Override
    public final void setModifiedMode(final boolean modified) {
        this.modifiedMode = modified;
    }

    @Override
    public final boolean isOpen() {
        return this.isConnected();
    }

    @Override
    public final int getMaxMissed() {
        return this.maxMissed();
    }

    /**
     * Reports the last due beat's uptime, or -1 before the first one; received packets do not move
     * it.
     */
    @Override
    public final long getLastActivity() {
        return this.lastBeatTime;
    }

    /**
     * Datagrams are read into 1400-byte buffers; in the modified (relayed) mode each packet also
     * carries the 22-byte transmission header.
     */
    @Override
    public final int getPacketLimit() {
        // Example: 1378 bytes in modified mode, 1400 otherwise.
        return this.modifiedMode ? 1400 - 22 : 1400;
    }

    @Override
    public final int getBasicPacketLimit() {
        return 1400;
    }

    /**
     * Uplink loss as the server's ping answer reports it: packets sent minus packets it received.
     */
    @Override
    public final int getLostCount() {
        // Example: send 100 and recv 97 give 3; a report with recv above send gives 0 rather than
        // a negative count.
        return Math.max(0, this.upLinkSend - this.upLinkRecv);
    }

    /**
     * The channel itself never resends.
     */
    @Override
    public final int getRetransCount() {
        return 0;
    }

    /**
     * Every packet this class builds is written through this method.
     */
    protected abstract int sendPacket(final ByteBuffer p0);
    
    /**
     * Minimum milliseconds between pings in beat(); getCheckInterval() plays the same role for
     * checks.
     */
    protected abstract long getPingInterval();
    
    protected abstract long getCheckInterval();
}
