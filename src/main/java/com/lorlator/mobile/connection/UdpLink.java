/*
 * Runs one UDP media link in either of two modes chosen by the caller. startSlave registers
 * SlaveCheckHandler for the check reply and repeats SlaveCheckTask. startLogin leaves slave mode,
 * sends the login, queues a ReconnectTask and registers UdpLoginHandler, which on success calls
 * startLoginTask, startKeepalive and startCallConfigTask and registers the logged-in handlers. The
 * timer tasks call back into this class to reschedule themselves, and stopTasks uses slaveMode and
 * loggedIn to decide what to remove. Handlers write rttWindow, lossStats and voiceSink, which back
 * getRtt, getLossRate and setAudioSink.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.audio.stat.data.P2pPingStats;
import com.lorlator.mobile.audio.stat.data.P2pPingSummary;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.LinkManager;
import com.lorlator.mobile.video.network.TimeoutTask;
import com.lorlator.mobile.video.stat.MovingAverage;
import com.lorlator.mobile.video.stat.RttAverager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UDP link to a media proxy. It either logs in or, in slave mode, only sends periodic checks.
 * After login it runs UdpPingTask, a 5 s P2P ping and a 1 s punch probe.
 */
public final class UdpLink extends MediaLink {
    /**
     * Set and cleared by UdpLoginHandler. In stopTasks it chooses between the pending login timer
     * and the logged-in timers.
     */
    boolean loggedIn = false;
    private boolean slaveMode = false;

    MediaPacket config;
    MovingAverage rttWindow = new MovingAverage(6);
    /**
     * Fed by P2pPingHandler with the summed values of accepted peer pings; getLossRate returns its
     * average.
     */
    RttAverager lossStats = new RttAverager();
    P2pPingStats voiceSink = new P2pPingStats();

    private DataListener loginHandler, slaveCheckHandler, checkResHandler;
    DataListener pingHandler, p2pPingHandler, pingReplyHandler, probeReplyHandler;
    TimeoutTask loginTask;

    private int pingSeq = 0;
    /**
     * KeepaliveTask encodes every punch probe into this one buffer, which the constructor
     * allocates as 62 bytes in little-endian order.
     */
    ByteBuffer pingBuffer = null;

    // periodic tasks started after login
    private TimeoutTask pingTask, loginRetryTask, keepaliveTask;

    // task and handler for checking slave availability
    AtomicInteger checkCounter;
    private TimeoutTask slaveCheckTask;

    public UdpLink(LinkManager transport,
                   int channel,
                   int ip,
                   int port,
                   SessionListener callback,
                   MediaPacket config) {
        super(transport, channel, ip, port, false, callback);
        this.loginHandler = new UdpLoginHandler(this);

        this.pingHandler = new UdpPingHandler(this);
        this.p2pPingHandler = new P2pPingHandler(this);
        this.pingReplyHandler = new PingReplyHandler(this);
        this.probeReplyHandler = new ProbeReplyHandler(this);

        this.config = config;
        this.loggedIn = false;
        this.pingTask = null;
        // checkCounter starts at 0; SlaveCheckTask increments it on each run and breaks the link
        // once it reads 3.
        this.checkCounter = new AtomicInteger(0);
        this.slaveCheckHandler = new SlaveCheckHandler(this);
        this.checkResHandler = new CheckResHandler(this);
        this.slaveCheckTask = null;

        this.pingBuffer = ByteBuffer.allocate(62);
        this.pingBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public final void startPingTask() {
        // Registers CheckResHandler for URI 209154, the same URI startSlave gives
        // SlaveCheckHandler; whichever call comes later wins.
        this.registerHandler(209154, checkResHandler);
    }

    public final void sendCheck() {
        // The timestamp is uptime truncated to int; SlaveCheckTask sends one of these on each run
        // below its limit.
        int timestamp = (int) SystemClock.uptimeMillis();
        byte[] data = MediaProto.toCheckPacket(config.seq,
                config.type,
                timestamp,
                config.flags);
        send(ByteBuffer.wrap(data));
        Logger.verbose("yy-audio", "[udp-link]send check packet to:" + this.label);
    }

    @Override
    public final void startLogin() {
        // Leaving slave mode first removes the SlaveCheckTask and clears the 209154 handler, so
        // the check cycle does not run alongside login.
        if (this.slaveMode) {
            Logger.info("yy-audio", "[udp-link]switch slave to login mode:" + this.label);
            this.stopSlaveCheck();
            this.slaveMode = false;
        }

        // send login packet
        byte[] data = MediaProto.toLoginUdp2Packet(
                config.seq,
                config.type,
                config.payload,
                config.flags,
                7
        );
        this.send(ByteBuffer.wrap(data));
        Logger.info("yy-audio", "[udp-link]send login packet.");

        // start login timeout timer.
        this.loginTask = new ReconnectTask(this, Timeouts.loginTimeout);
        // loginTask is a ReconnectTask built with Timeouts.loginTimeout as read now.
        // UdpLoginHandler removes it on success, and stopTasks removes it if the link is stopped
        // before login.
        this.transport.add(this.loginTask);

        // register callbacks
        this.registerHandler(205826, this.loginHandler);
        // All five URIs go to one UdpLoginHandler, and any of them can complete login; three are
        // unregistered again after success.
        this.registerHandler(71682, this.loginHandler);
        this.registerHandler(46082, this.loginHandler);
        this.registerHandler(9730, this.loginHandler);
        this.registerHandler(227842, this.loginHandler);
    }

    /*package*/ final void startLoginTask() {
        // start ping timer
        this.pingTask = new UdpPingTask(this);
        this.transport.add(this.pingTask);
    }

    /*package*/ final void stopLoginTasks() {
        // Removes the three repeating tasks started after login. The retry and keepalive fields
        // are nulled, so a repeated call skips them.
        Logger.info("yy-audio", "[udp-link]stop logined tasks.");
        if (this.pingTask != null) {
            this.transport.remove(this.pingTask);
        }

        if (this.loginRetryTask != null) {
            this.transport.remove(this.loginRetryTask);
            this.loginRetryTask = null;
        }

        if (this.keepaliveTask != null) {
            this.transport.remove(keepaliveTask);
            this.keepaliveTask = null;
        }
    }

    /*package*/ final void sendP2pPing(int uid, int peerUid, int rtt) {
        // pingSeq is incremented before use, so the first serial sent is 1, which matters because
        // P2pPingHandler rejects serial 0.
        ++this.pingSeq;
        // Each array has one entry, a zero audio value and the given RTT, matching the count of 1
        // passed below.
        long[] audios = {0};
        int[] vRtt = {rtt};
        this.send(ByteBuffer.wrap(
                MediaProto.toP2pPing3(uid,
                        peerUid,
                        this.pingSeq,
                        1,
                        audios,
                        vRtt)));
    }

    /*package*/ final void startKeepalive() {
        // init the timer and start it
        this.loginRetryTask = new LoginRetryTask(this);
        // Queues a new LoginRetryTask (5000 ms) and overwrites the field; LoginRetryTask calls
        // this again after each run, which is how the P2P ping repeats.
        this.transport.add(this.loginRetryTask);
    }

    /*package*/ final void startCallConfigTask() {
        // init the timer and start it
        this.keepaliveTask = new KeepaliveTask(this);
        // Same pattern for KeepaliveTask (1000 ms): the field always holds the latest instance, so
        // stopLoginTasks can remove it.
        this.transport.add(this.keepaliveTask);
    }

    @Override
    public final void sendLeave() {
        byte data[] = MediaProto.toLeaveUdpPacket(
                config.seq,
                config.type,
                config.flags);
        this.send(ByteBuffer.wrap(data));
        Logger.info("yy-audio", "[udp-link]send leave UDP packet.");
    }

    /**
     * Slave mode skips login and only runs the check cycle; startLogin can later switch the link
     * to login mode.
     */
    @Override
    public final void startSlave() {
        // switch to slave mode
        this.slaveMode = true;

        // register the slave check res handler
        this.registerHandler(209154, this.slaveCheckHandler);

        // start check timer
        this.startSlaveCheck();
    }

    /*package*/ final void startSlaveCheck() {
        // Each call queues a new SlaveCheckTask, which calls this again after each check it sends.
        this.slaveCheckTask = new SlaveCheckTask(this);
        this.transport.add(slaveCheckTask);
    }

    /*package*/ final void stopSlaveCheck() {
        Logger.info("yy-audio", "[udp-link]stop slave check task.");
        // With the 209154 handler cleared, later check replies go to the general callback, if one
        // is set.
        this.registerHandler(209154, null);
        if (this.slaveCheckTask != null) {
            this.transport.remove(this.slaveCheckTask);
        }
    }

    @Override
    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    @Override
    public final void onConnectStart() {
        // nothing to do for UDP connect
    }

    @Override
    public final void stopTasks() {
        // Slave mode takes precedence over loggedIn, and the login timer is removed only when
        // neither applies.
        if (this.slaveMode) {
            this.stopSlaveCheck();
        } else if (this.loggedIn) {
            this.stopLoginTasks();
        } else if (this.loginTask != null) {
            this.transport.remove(this.loginTask);
        }
    }

    @Override
    public final int getRtt() {
        return this.rttWindow.getAverage();
    }

    @Override
    public final int getLossRate() {
        // The average comes from lossStats, which P2pPingHandler fills from accepted peer pings.
        return this.lossStats.getAverage();
    }

    @Override
    public final void setAudioSink(P2pPingSummary sink) {
        // Passes the sink to voiceSink.dumpStat; the sink itself is not stored.
        this.voiceSink.dumpStat(sink);
    }
}
