/*
 * Runs a once-per-second statistics loop on a handler bound to a shared looper. start records the
 * start time, resets the P2P counters and posts the first tick. Each run samples network stats and
 * sends a full report every 60 ticks. It also sends a direct snapshot frame every third tick while
 * VideoEngine.noFec is set, pushes code rates to the messenger, and every third tick derives
 * resend and loss rates from counter deltas. stop ends the loop and has a HangupTask send one
 * final report on the same handler; run and stop synchronize on the instance, so a tick never
 * overlaps the hangup.
 */
package com.lorlator.mobile.video.stat;

import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;

import com.lorlator.mobile.connection.ConnectStateListener;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.RollingSum;
import com.lorlator.mobile.util.SharedState;
import com.lorlator.mobile.video.VideoMessenger;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.NetworkAddress;
import com.lorlator.mobile.video.packet.CommandSender;
import com.lorlator.mobile.video.packet.TryPunchPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class VideoStatRunner implements Runnable, ConnectStateListener {
    /**
     * Ticks and the HangupTask both run on this handler's looper thread.
     */
    private Handler handler = new Handler(SharedThreads.getLooper());
    private volatile boolean running;
    /**
     * Starts true, so a stop before any start sends nothing and only resets the loss windows.
     */
    private volatile boolean stopped = true;
    private VideoCallStat stat = new VideoCallStat();
    private RatioListener listener;
    /**
     * Counts completed ticks; the 60-tick and noFec checks read it before the increment, and the
     * rate block reads it after.
     */
    private int tickCount = 0;
    private NetStatSampler sampler = new NetStatSampler();
    private MiscStat deviceInfo = new MiscStat();
    private StatCollector videoStats = new StatCollector();
    private VideoMessenger callback;
    /**
     * Built with size 3 and fed one delta every third tick; the loss rate is computed from the two
     * windows' sums.
     */
    private RollingSum receivedWindow;
    private RollingSum lostWindow;
    private int prevReceivedCount = 0;
    private int prevLostCount = 0;
    private float lossRate = 0.0f;
    /**
     * Counter readings from the previous rate pass; each pass subtracts them to get per-interval
     * deltas.
     */
    private int prevFrameCount;
    private int prevRecvNum;
    private int prevRecvAll;
    private int prevRecvNoDup;
    private int prevResendNoDup;
    private int prevResendNum;
    private int prevPlayPackets;
    private int prevValidResend;

    public VideoStatRunner(VideoMessenger callback) {
        this.receivedWindow = new RollingSum(3);
        this.lostWindow = new RollingSum(3);
        this.callback = callback;
    }

    public final void start(long connectTime) {
        Logger.info("yy-stat", "StatRunner started");
        // Holds the start uptime in ms until stop turns it into elapsed seconds.
        this.stat.callTime = (int) SystemClock.uptimeMillis();
        this.stat.sendBytes = 0;
        this.stat.recvBytes = 0;
        this.stat.connectTime = (int) connectTime;
        VideoEngine.getController().getRecvBuffer().resetP2pStats();
        this.running = true;
        this.stopped = false;
        // The first tick runs as soon as the looper reaches it; later ticks repost themselves 1000
        // ms apart.
        this.handler.post(this);
    }

    public final void stop() {
        Logger.info("yy-stat", "StatRunner stopped");
        // Cleared before taking the lock, so a tick already running sees it and does not repost.
        this.running = false;
        synchronized (this) {
        // The stopped flag sends the final report once per start; a repeated stop skips to the
        // resets below.
        if (!this.stopped) {
            this.stopped = true;
            this.handler.removeCallbacks(this);
            long ts = SystemClock.uptimeMillis();
            this.sampler.update(ts, true);
            // The cast happens before the division; e.g. a start at 10,000 ms and a stop at 75,500
            // ms give 65,500 / 1000 = 65 s.
            this.stat.callTime = (int) (ts - ((long) this.stat.callTime)) / 1000;
            NetStats stats = VideoEngine.syncState;
            this.stat.sendBytes = (int) stats.getRecvBytes();
            this.stat.recvBytes = (int) stats.getSendBytes();
            // Stored in seconds, as the log line below shows.
            this.stat.p2pLastTime = VideoEngine.getController().getRecvBuffer().getP2pAccumulatedTime() / 1000;
            this.stat.reserved = VideoEngine.getController().getRecvBuffer().getP2pStartCount();
            Logger.debug("yy-video-p2p", "callTime=" + this.stat.callTime + " s,useP2pTime=" + this.stat.p2pLastTime + " s,switchTimes=" + VideoEngine.getController().getRecvBuffer().getP2pStartCount());
            VideoConStat con = this.sampler.getStats();
            PlayStat play = this.sampler.getLastSnapshot();
            collectMemoryStats();
            StatPacket pkt = new StatPacket();
            pkt.addPart(con);
            pkt.addPart(play);
            pkt.addPart(this.deviceInfo);
            pkt.addPart(this.stat);
            Semaphore sema = new Semaphore(0);
            // If stop runs on the handler's own looper thread, the task cannot start until stop
            // returns, so the wait times out after 500 ms and the packet is sent afterwards.
            this.handler.post(new HangupTask(this, pkt, sema));
            try {
                sema.tryAcquire(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e2) {
                // An interruption only prints the trace; the logs and resets below still run.
                e2.printStackTrace();
            }
            Logger.debug("yy-stat", "## video call hangup, sending stat.");
            Logger.debug("yy-stat", con.toString());
            Logger.debug("yy-stat", play.toString());
            Logger.debug("yy-stat", this.deviceInfo.toString());
            Logger.debug("yy-stat", this.stat.toString());
        }
        // Runs even when already stopped, so the next start begins with empty windows and a zero
        // loss rate.
        this.receivedWindow.reset();
        this.lostWindow.reset();
        this.lossRate = 0.0f;
        this.prevReceivedCount = 0;
        this.prevLostCount = 0;
        }
    }

    private void collectMemoryStats() {
        this.deviceInfo.netType = SharedState.qualityLevel;
        this.deviceInfo.reserved = SharedState.defaultQualityLevel;
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        this.deviceInfo.processMem = info.getTotalPss();
    }

    @Override
    public final synchronized void run() {
        float upResendRate;
        float downResendRate = -1.0f;
        long now = SystemClock.uptimeMillis();
        // A full report goes out every 60 ticks; in between only the rates are sampled.
        if (this.tickCount % 60 == 0) {
            collectMemoryStats();
            this.sampler.update(now, true);
            VideoConStat con = this.sampler.getStats();
            PlayStat play = this.sampler.getLastSnapshot();
            StatPacket pkt = new StatPacket();
            pkt.addPart(con);
            pkt.addPart(play);
            pkt.addPart(this.deviceInfo);
            VideoEngine.getPacketSink();
            CommandSender.sendStat(pkt);
            Logger.debug("yy-stat", con.toString());
            Logger.debug("yy-stat", play.toString());
            Logger.debug("yy-stat", this.deviceInfo.toString());
        } else {
            this.sampler.update(now, false);
            this.sampler.updateRate(now);
        }
        // Uses tickCount before the increment, so this frame goes out on ticks 0, 3, 6 and so on.
        if (VideoEngine.noFec && this.tickCount % 3 == 0) {
            this.videoStats.update();
            StatPacket spkt = new StatPacket();
            spkt.addPart(this.videoStats.getSnapshot());
            VideoEngine.getPacketSink();
            TryPunchPacket packet = new TryPunchPacket();
            packet.payload = spkt;
            ByteBuffer buf = ByteBuffer.allocateDirect(packet.size());
            NetworkAddress address = VideoEngine.getNetworkAddress();
            int size = packet.size();
            if (buf.limit() < size) {
                buf = null;
            } else {
                ((Buffer) buf).clear();
                // The order is set before any put, so the header and the records written by
                // spkt.encode are all little-endian.
                buf.order(ByteOrder.LITTLE_ENDIAN);
                buf.putInt(size);
                buf.putInt(222722);
                buf.putShort((short) 200);
                buf.putInt(VideoEngine.getChannel().id);
                // The stat length in 6-byte units, counting StatPacket's own 6-byte header; e.g. a
                // 192-byte snapshot gives 198 / 6 = 33.
                buf.putInt(spkt.size() / 6);
                spkt.encode(buf);
                ((Buffer) buf).flip();
            }
            address.send(buf);
        }
        VideoConStat rates = this.sampler.getRates();
        if (rates != null) {
            int writeRate = rates.recvCodeRate;
            int readRate = rates.sendCodeRate;
            NetStats stats = VideoEngine.syncState;
            this.callback.sendStatistics(writeRate, readRate, (int) stats.getSendBytes(), (int) stats.getRecvBytes());
            Logger.debug("yy-stat", "writeCodeRate:" + rates.recvCodeRate + ",readCodeRate:" + rates.sendCodeRate);
        } else {
            this.callback.sendStatistics(0, 0, 0, 0);
        }
        this.tickCount++;
        // Checked after the increment, so this block runs when the pre-increment count was 2, 5, 8
        // and so on, never on the same tick as the noFec frame.
        if (this.tickCount % 3 == 0) {
            NetStats stats2 = VideoEngine.syncState;
            int encFrameCount = stats2.getCpuUsage() - this.prevFrameCount;
            this.prevFrameCount = stats2.getCpuUsage();
            // For example, getCpuUsage up 100 and getConnectTime up 120 give (120 - 100) / 100 =
            // 0.2. With no growth the rate is -1 and prevRecvNum is not advanced, so the next
            // delta spans both intervals.
            if (encFrameCount > 0) {
                int lostFrames = stats2.getConnectTime() - this.prevRecvNum;
                this.prevRecvNum = stats2.getConnectTime();
                upResendRate = ((float) (lostFrames - encFrameCount)) * 1.0f;
                upResendRate /= (float) encFrameCount;
            } else {
                upResendRate = -1.0f;
            }
            int recvAllDelta = stats2.getCallTime() - this.prevRecvAll;
            this.prevRecvAll = stats2.getCallTime();
            int recvNoDupDelta = stats2.getNetType() - this.prevRecvNoDup;
            this.prevRecvNoDup = stats2.getNetType();
            int recvAll = stats2.getCallTime();
            Logger.verbose("yy-control", "recvAll=" + recvAll + ", recvAllDelta=" + recvAllDelta + ", recvNoDup=" + stats2.getNetType() + ", recvNoDupDelta=" + recvNoDupDelta);
            int dlResendNoDupNum = VideoEngine.player.getDecodedCount();
            int dlResendNoDupDelta = dlResendNoDupNum - this.prevResendNoDup;
            this.prevResendNoDup = dlResendNoDupNum;
            // e.g. 10 new decoded and 90 new no-dup receives give 10 / 100 = 0.1; otherwise the
            // rate stays -1.
            if (dlResendNoDupDelta > 0) {
                downResendRate = ((float) dlResendNoDupDelta) * 1.0f;
                downResendRate /= (float) (recvNoDupDelta + dlResendNoDupDelta);
            }
            int dlResendNum = VideoEngine.player.getReorderCount();
            int dlResendDelta = dlResendNum - this.prevResendNum;
            this.prevResendNum = dlResendNum;
            Logger.debug("yy-control", "dlResendNoDupNum=" + dlResendNoDupNum + ", dlResendNoDupDelta=" + dlResendNoDupDelta + ", downResendRate=" + downResendRate + ", dlResendNum=" + dlResendNum + ", dlResendDelta=" + dlResendDelta);
            int playPacketsDelta = VideoEngine.player.getPlayedCount() - this.prevPlayPackets;
            int validResendDelta = VideoEngine.player.getLostFrames() - this.prevValidResend;
            this.prevPlayPackets = VideoEngine.player.getPlayedCount();
            this.prevValidResend = VideoEngine.player.getLostFrames();
            // Float division, so a zero playPacketsDelta logs NaN or Infinity instead of throwing.
            Logger.debug("yy-control", "play packets = " + playPacketsDelta + ", valid resend packet = " + validResendDelta + "valid resend rate = " + (((float) validResendDelta) / ((float) playPacketsDelta)));
            // Either rate may be -1, meaning its counter did not grow in this interval.
            VideoEngine.getCodecBridge().updateStats(upResendRate, downResendRate);
            int receivedCount = VideoEngine.player.getRotation();
            int lostCount = VideoEngine.player.getHeight();
            this.receivedWindow.add(receivedCount - this.prevReceivedCount);
            this.lostWindow.add(lostCount - this.prevLostCount);
            this.prevReceivedCount = receivedCount;
            this.prevLostCount = lostCount;
            // e.g. window sums of 95 received and 5 lost give 5 / 100 = 0.05; with a zero total
            // the old rate is kept and no one is notified.
            int sum = this.receivedWindow.getSum() + this.lostWindow.getSum();
            if (sum > 0) {
                this.lossRate = ((float) this.lostWindow.getSum()) / ((float) sum);
                this.callback.sendLossRate(this.lossRate);
                if (this.listener != null) {
                    this.listener.onRatioChanged(this.lossRate);
                }
            }
        }
        // stop also removes pending callbacks, so clearing running alone only has to stop a tick
        // already in progress.
        if (this.running) {
            this.handler.postDelayed(this, 1000);
        }
    }

    /**
     * Connect, reconnect and server change all reset the sampler; disconnect and re-get requests
     * leave it as is.
     */
    @Override
    public final void onVSConnected() {
        this.sampler.reset();
    }

    @Override
    public final void onVSReconnecting() {
        this.sampler.reset();
    }

    @Override
    public final void onServerChange() {
        this.sampler.reset();
    }

    @Override
    public final void onVSDisconnected() {
    }

    /**
     * The listener is called from run on the handler thread, after the messenger gets the same
     * rate.
     */
    public final void setListener(RatioListener ratioListener) {
        this.listener = ratioListener;
    }

    @Override
    public final void onRequestRegetVS() {
    }
}
