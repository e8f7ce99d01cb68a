/*
 * Login and liveness over TCP. onConnectStart, reached from MediaLink.onOpen, sends the login
 * packet, queues a LoginTimeoutTask and registers one TcpPacketHandler for the ping, login and
 * new-login responses. That handler sets loggedIn, starts the repeating PingTask and removes the
 * login timer; stopTasks uses loggedIn to pick which timer to remove. RTT is the rttWindow average
 * fed by ping responses, and TCP keeps no loss rate and has no slave mode.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.audio.stat.data.P2pPingSummary;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.LinkManager;
import com.lorlator.mobile.video.network.TimeoutTask;
import com.lorlator.mobile.video.stat.MovingAverage;

import java.nio.ByteBuffer;

public final class TcpLink extends MediaLink {
    /**
     * Set and cleared only by TcpPacketHandler. It decides in stopTasks whether the ping timer or
     * the login timer is removed.
     */
    boolean loggedIn;
    MediaPacket config;
    MovingAverage rttWindow;
    private DataListener tcpHandler;
    private TimeoutTask pingTask;
    TimeoutTask loginTask;

    public TcpLink(LinkManager transport,
                   int ip,
                   int port,
                   SessionListener callback,
                   MediaPacket config) {
        // Passes channel 0 and tcp=true, so MediaLink opens an EncryptedLink and counts 40 header
        // bytes per packet.
        super(transport, 0, ip, port, true, callback);
        this.rttWindow = new MovingAverage(6);
        this.tcpHandler = new TcpPacketHandler(this);
        this.config = config;
        this.loggedIn = false;
    }

    @Override
    public final void startLogin() {
        byte[] data = MediaProto.toLoginMediaProxy2(
                config.seq,
                config.length,
                config.payload,
                config.flags,
                3);
        this.send(ByteBuffer.wrap(data));
        Logger.info("yy-audio", "[tcp-link]send login packet.");

        // Reads Timeouts.pingTimeout at this moment, so a later applyNetworkTimeouts affects only
        // the next login.
        this.loginTask = new LoginTimeoutTask(this, Timeouts.pingTimeout);
        this.transport.add(this.loginTask);

        // ping res, login res, new login res
        this.registerHandler(208642, this.tcpHandler);
        this.registerHandler(205826, this.tcpHandler);
        this.registerHandler(227842, this.tcpHandler);
    }

    @Override
    public final void sendLeave() {
        byte[] data = MediaProto.toLeaveTcpPacket(config.seq, config.type, config.flags);
        this.send(ByteBuffer.wrap(data));
        Logger.info("yy-audio", "[tcp-link]send leave UDP packet.");
    }

    /*package*/ final void startPingTask() {
        // Each call replaces pingTask, so stopLoginTasks can remove only the most recently queued
        // PingTask; PingTask calls this to reschedule itself.
        this.pingTask = new PingTask(this);
        this.transport.add(pingTask);
    }

    /*package*/ final void stopLoginTasks() {
        Logger.info("yy-audio", "[tcp-link]stop logined tasks.");
        if (this.pingTask != null) {
            this.transport.remove(this.pingTask);
        }
    }

    @Override
    public final void startSlave() {
        Logger.error("yy-audio", "[tcp-link]start slave on TCP NOT IMPLEMENTED!!!");
    }

    @Override
    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    @Override
    public final void onConnectStart() {
        Logger.error("yy-audio", "[medialink]start TCP login when connected.");
        this.startLogin();
    }

    @Override
    public final void stopTasks() {
        // Before login only the login timer is pending; after login only the ping timer is.
        if (this.loggedIn) {
            this.stopLoginTasks();
        } else {
            if (this.loginTask != null) {
                this.transport.remove(this.loginTask);
            }
        }
    }

    @Override
    public final int getRtt() {
        return this.rttWindow.getAverage();
    }

    @Override
    public final int getLossRate() {
        // no loss rate stats for TCP
        return 0;
    }

    @Override
    public final void setAudioSink(P2pPingSummary sink) {}
}
