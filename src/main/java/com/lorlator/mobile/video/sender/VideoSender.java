/*
 * Drives the uplink: packets pushed into a send window are drained by beat() in fixed ticks and
 * sent over an active p2p channel or else the engine's network address, while frame, byte and
 * delay counters and an ack-fed RTO estimate are kept. It also runs the p2p lifecycle: a handler
 * thread posts PunchScheduler to start punching, onChannelReady installs the channel with
 * P2pBreakListener and LossRateListener, and in modified mode the peers exchange link-usable flags
 * to switch p2p on or off. p2pActive, p2pChannel and puncher are read and reset directly by the
 * helper classes in this package.
 */
package com.lorlator.mobile.video.sender;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.VideoMonitor;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.Endpoint;
import com.lorlator.mobile.video.network.FrameSendCallback;
import com.lorlator.mobile.video.network.P2pChannel;
import com.lorlator.mobile.video.network.PacketWindow;
import com.lorlator.mobile.video.network.RttEstimator;
import com.lorlator.mobile.video.network.Sample;
import com.lorlator.mobile.video.network.SendWindow;
import com.lorlator.mobile.video.network.WindowSizeSource;
import com.lorlator.mobile.video.p2p.ControlHeader;
import com.lorlator.mobile.video.p2p.PacketHeader;
import com.lorlator.mobile.video.p2p.modified.HolePuncher;
import com.lorlator.mobile.video.p2p.modified.PunchListener;
import com.lorlator.mobile.video.packet.CommandSender;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.send.packet.ReportPacket;
import com.lorlator.mobile.video.pool.BufferPool;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectableChannel;

public final class VideoSender implements Endpoint, FrameSendCallback, PunchListener, WindowSizeSource
{
    static final String TAG = "yy-video-p2p";
    private static final int INVOKE_MS = 2;

    private int audioFrameCount;
    private long audioByteCount;

    private int videoFrameCount;
    private long videoByteCount;

    private int sentFrameCount;
    private long sentByteCount;

    /**
     * Queueing delay of the latest first-time send, and its peak since resetMaxDelay; the peak is
     * -1 right after a reset so that the next delay replaces it.
     */
    private int lastDelay;
    private int maxDelay;

    private PacketWindow sendWindow;
    /**
     * Uptime in ms of the next send slot; it is -1 until the first beat() sets it to the current
     * clock.
     */
    private long nextSendTime;

    private RttEstimator rtoEstimator;

    private BufferPool bufferSource;
    /**
     * Largest capacity() the window has reported after a push; it only grows and is what
     * getSendWindowBytes returns.
     */
    private int sendWindowSize;

    /**
     * Uptime of the last 20 s link-info check in beat(); it is -1 until the first beat() in
     * modified mode.
     */
    private long lastPunchCheck;

    private HandlerThread punchThread;
    /**
     * Handler on punchThread, visible to the package because P2pBreakListener posts punchScheduler
     * on it; it is null while punching is stopped, and every poster checks for that.
     */
    Handler punchHandler;
    Runnable punchScheduler = new PunchScheduler(this);
    SocketAddress punchAddress;

    /**
     * True while packets go over p2pChannel; the channel can exist with this false, as in modified
     * mode before the peers agree to use it.
     */
    boolean p2pActive;
    HolePuncher puncher;
    P2pChannel p2pChannel;

    /**
     * Uptime when the current p2p span began, or -1 when none is open; closed spans are added to
     * p2pAccumulatedTime in ms.
     */
    long p2pStartTime;
    int p2pAccumulatedTime;
    private int p2pStartCount;

    private LossRateListener lossListener;

    /**
     * Both buffers are allocated lazily as 15 little-endian bytes and reused for the link-info
     * messages sent from beat() and handleControl.
     */
    private ByteBuffer ctrlBuffer;
    private ByteBuffer linkInfoBuffer;

    public VideoSender()
    {
        this.audioFrameCount = 0;
        this.audioByteCount = 0;
        this.videoFrameCount = 0;
        this.videoByteCount = 0;
        this.sentFrameCount = 0;
        this.sentByteCount = 0;
        this.sendWindow = null;
        this.nextSendTime = -1;
        this.sendIntervalMs = INVOKE_MS;
        this.rtoEstimator = new RttEstimator();
        this.bufferSource = new SendBufferSource(this);
        this.lastPunchCheck = -1;
        this.punchHandler = null;
        this.p2pActive = false;
        this.puncher = null;
        this.p2pChannel = null;
        this.p2pStartTime = -1;
        this.p2pAccumulatedTime = 0;
        this.lossListener = new LossRateListener(this);
        this.ctrlBuffer = null;
        this.linkInfoBuffer = null;
        this.p2pStartCount = 0;
    }

    /**
     * Creates the window only once, and later calls keep the existing one. muted selects a
     * TCP-friendly congestion window, with paused choosing the modified variant; otherwise a plain
     * SendWindow is built with this sender as both of its arguments.
     */
    public final void initSendWindow()
    {
        if (sendWindow == null) {
            if (VideoEngine.muted) {
                Logger.error("yy-tcpsend", "enable sEnableCongestionControl.");
                if (VideoEngine.paused){
                    sendWindow = new com.lorlator.mobile.video.network.congestion.modified.SendWindowTcpFriendly(this);
                    Logger.debug(TAG, "initSendWindow:modify TcpFriendy");
                } else {
                    sendWindow = new com.lorlator.mobile.video.network.congestion.SendWindowTcpFriendly(this);
                    Logger.debug(TAG, "initSendWindow:TcpFriendy");
                }
            } else {
                Logger.debug(TAG, "initSendWindow:sendWindow");
                sendWindow = new SendWindow(this,this);
            }
        }
    }

    /**
     * A null packet is logged and dropped, and without a window the packet is dropped silently, so
     * initSendWindow has to run first for anything to be queued.
     */
    public final void pushToSendWindow(ProtoPacket packet)
    {
        if (packet == null) {
            Logger.error(TAG, "pushToSendWindow,null");
            return;
        }
        if (sendWindow != null) {
            sendWindow.addFrame(packet);
            if (sendWindowSize < sendWindow.capacity()) {
                sendWindowSize = sendWindow.capacity();
            }
        }
    }

    public final void setSendWindowLimit(int limit)
    {
        if (sendWindow != null) {
            sendWindow.setLimit(limit);
        }
    }

    public final int getSendWindowSize()
    {
        // Returns 0 when no window exists yet.
        return sendWindow != null ? sendWindow.size() : 0;
    }

    /**
     * Unlike initSendWindow, this replaces an existing window whenever both flags are set, and
     * does nothing otherwise.
     */
    public final void initModifiedSendWindow() {
        if (VideoEngine.muted && VideoEngine.paused) {
            sendWindow = new com.lorlator.mobile.video.network.congestion.modified.SendWindowTcpFriendly(this);
        }
    }


    public final int getLastDelay()
    {
        return lastDelay;
    }

    public final int getMaxDelay()
    {
        return maxDelay;
    }

    /**
     * With -1 stored, the next first-time send in beat() sets a fresh peak, since any delay of 0
     * or more exceeds it.
     */
    public final void resetMaxDelay()
    {
        maxDelay = -1;
    }

    /**
     * Unlike getSendWindowSize, this has no null check, so initSendWindow must have run.
     */
    public final int getSendWindowCount()
    {
        return sendWindow.capacity();
    }

    public final int getSendWindowBytes()
    {
        return sendWindowSize;
    }


    public final int getRtoSamples()
    {
        return rtoEstimator.getMaxRto();
    }

    public final int getRtoValue()
    {
        return rtoEstimator.getMinRto();
    }

    /**
     * Supplies the estimator's current RTO as the WindowSizeSource value, so anything reading the
     * window size from this sender gets the RTO.
     */
    @Override
    public final int getWindowSize()
    {
        return rtoEstimator.getRto();
    }

    public final void resetRto()
    {
        rtoEstimator.reset();
    }

    /**
     * A closed ack only sets VideoMonitor.enabled. Any other ack is submitted to the window, and
     * when isNotAcked() holds, the estimator is updated with the ack's sessionId and the value
     * submit returned (0 when no window exists).
     */
    public final void handleAck(ByteBuffer buffer)
    {
        com.lorlator.mobile.video.packet.ControlHeader ack = com.lorlator.mobile.video.packet.ControlHeader.parse(buffer);
        Logger.debug("yy-p2p", "[send]ack Packseq = " + (ack.extra & 0xffff) + " ackTime = " + ack.sessionId + " curtime = " + (int) SystemClock.uptimeMillis() + " isValidTS = " + ack.isNotAcked() + ", recvState:" + (int) ack.flags);
        if (ack.isClosed()) {
            Logger.debug("yy-biz", "[ChannelBase.java]:handleAck,get sound ack");
            VideoMonitor.enabled = true;
        } else {
            int acked = 0;
            if (sendWindow != null) {
                acked = sendWindow.submit(ack);
            }
            if (ack.isNotAcked()) {
                rtoEstimator.update(ack.sessionId, acked);
            }
        }
    }

    public final BufferPool getBufferSource()
    {
        return bufferSource;
    }

    /**
     * Follows the same route choice as sendPacket: the p2p channel's limit while it carries
     * traffic, otherwise the network address's limit for the current p2p mode.
     */
    public final int getPacketLimit()
    {
        if ((p2pChannel != null) && p2pActive) {
            return p2pChannel.getPacketLimit();
        }
        if (VideoEngine.getController().isP2pModify()) {
            return VideoEngine.getNetworkAddress().getPacketLimit();
        } else {
            return VideoEngine.getNetworkAddress().getBasicPacketLimit();
        }
    }

    /**
     * Returns the frame's raw buffer to the shared pool through bufferSource; the codec's
     * notifySendDone is called only for frames whose resent flag is set.
     */
    @Override
    public final void onFrameSend(ProtoPacket frame)
    {
        bufferSource.giveBack(frame.raw);
        if (frame.resent) {
            VideoEngine.getCodec().notifySendDone();
        }
    }

    // Sends over the p2p channel while it is in use, otherwise over the server link.
    public synchronized final boolean sendPacket(ByteBuffer buffer)
    {
        if ((p2pChannel != null) && p2pActive) {
            return p2pChannel.send(buffer);
        }

        return VideoEngine.getNetworkAddress().send(buffer);
    }

    /**
     * The Endpoint accessors expose no socket of their own: they return null or false, close does
     * nothing, and only beat() does work.
     */
    @Override
    public final SelectableChannel getChannel()
    {
        return null;
    }

    @Override
    public final InetSocketAddress getAddress()
    {
        return null;
    }

    @Override
    public final boolean isConnected()
    {
        return false;
    }

    @Override
    public final void close()
    {
    }

    @Override
    public final int beat()
    {

        long	clock;
        Sample	sample;

        clock = SystemClock.uptimeMillis();

        // On the first call nextSendTime is -1, so one pass runs and sets it to clock. After that
        // each pass adds sendIntervalMs (2 ms): with nextSendTime 1000 and clock 1007, passes run
        // at 1000, 1002, 1004 and 1006 and stop at 1008. sendWindow is used without a null check,
        // so the window must exist before beat() runs.
        while (nextSendTime < clock) {

            sendWindow.clear();
            sample = sendWindow.find(clock);
            if (sample != null) {
                Logger.debug("yy-send", "[send]uplink send frameSeq:" + sample.frame.timestamp + ",packseq=" + (sample.frame.sessionId & 0xFFFFL) + ",linkSeq:" + (int) sample.flags + ", sendCount=" + sample.level + ", rto=" + rtoEstimator.getRto() + ", frametype=" + (int) sample.frame.getType());

                // Patches the frame header in place with the sample's duration and a flag that is
                // true when level is non-zero, before the bytes go out.
                ProtoPacket.readHeaderAndPatch(sample.frame.raw, (int) sample.duration, sample.level != 0);

                // Level 0 marks a first send (the log shows it as sendCount), so the delay and the
                // audio/video counters count each frame once, while sentFrameCount and
                // sentByteCount also include resends.
                if (sample.level == 0) {
                    // sample.bytes is subtracted from the uptime clock as a timestamp: clock 5000
                    // and bytes 4880 give a lastDelay of 120 ms.
                    lastDelay = (int) (clock - sample.bytes);
                    if (maxDelay < lastDelay) {
                        maxDelay = lastDelay;
                    }
                }

                if (sample.level == 0) {
                    // Type 0 is counted as audio and every other type as video.
                    if (sample.frame.getType() == 0) {
                        audioFrameCount += 1;
                        audioByteCount += sample.frame.raw.limit();
                    } else {
                        videoFrameCount += 1;
                        videoByteCount += sample.frame.raw.limit();
                    }
                }

                sentFrameCount += 1;
                sentByteCount += sample.frame.raw.limit();

                // The window is updated with the sample after the send, whatever sendPacket
                // returns.
                sendPacket(sample.frame.raw);

                sendWindow.update(sample, sample.duration);
            }

            if (nextSendTime == -1) {
                nextSendTime = clock;
            } else {
                nextSendTime += sendIntervalMs;
            }
        }

        if (VideoEngine.getController().isP2pModify()) {
            // Every 20 s the caller tells the peer whether it wants to use the p2p link
            if (lastPunchCheck == -1) {
                lastPunchCheck = clock;
            } else if ((clock - lastPunchCheck) >= 20000) {
                lastPunchCheck = clock;
                // Only the caller sends, and only once a p2p channel exists. The message carries
                // the channel sid and this side's isP2pLinkUsable verdict as a flag, and it does
                // not change p2pActive here.
                if (VideoEngine.getController().isCaller() &&
                    (p2pChannel != null)) {
                    boolean useP2pLink = isP2pLinkUsable();
                    if (p2pChannel == null) {
                        Logger.error(TAG, "p2pChannel is null");
                    } else {
                        PacketHeader linkInfo = new PacketHeader();
                        linkInfo.sequence = VideoEngine.getChannel().sid;
                        linkInfo.setFlag(useP2pLink);
                        Logger.debug(TAG, "caller: useP2pLink = " + useP2pLink);

                        // Allocated once and cleared before each encode, so the same 15 bytes
                        // serve every check.
                        if (ctrlBuffer == null) {
                            ctrlBuffer = ByteBuffer.allocate(15);
                            ctrlBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        }

                        ctrlBuffer.clear();
                        linkInfo.encode(ctrlBuffer);
                        p2pChannel.send(ctrlBuffer);
                    }
                }
            }
        }

        return sendIntervalMs;
    }


    /**
     * Creates the thread and handler on first use and posts PunchScheduler 3 s later; calling
     * again posts another run, which PunchScheduler ignores if a puncher or channel already
     * exists.
     */
    public final void startPunch()
    {
        if (punchThread == null) {
            punchThread = new HandlerThread("videoSenderThread");
            punchThread.start();
        }
        if (punchHandler == null)
            punchHandler = new Handler(punchThread.getLooper());
        punchHandler.postDelayed(punchScheduler, 3000);
        Logger.debug("yy-video-p2p", "startPunchBase");
    }

    /**
     * Removes pending PunchScheduler posts and quits the thread, and nulling both lets a later
     * startPunch build a fresh thread. A puncher or channel that already exists is left for
     * resetP2p or onP2pStop to tear down.
     */
    public final void stopPunch()
    {
        if (punchHandler != null)
            punchHandler.removeCallbacks(punchScheduler);
        if (punchThread != null)
            punchThread.quit();
        punchHandler = null;
        punchThread = null;
        Logger.debug("yy-video-p2p", "stopPunchBase");
    }

    /**
     * Stores the peer address that PunchScheduler punches to; once startPunch has run, it also
     * schedules another attempt 3 s later.
     */
    public final void setPunchAddress(SocketAddress punchAddress) {
        this.punchAddress = punchAddress;
        if (punchHandler != null) {
            Logger.info(TAG, "startP2pPuncherHole post mTaskSchedulePuncher");
            punchHandler.postDelayed(punchScheduler, 3000);
        }
    }

    public final void handlePunchPacket(ByteBuffer buffer) {
        // Punch packets that arrive with no puncher running are dropped.
        if (puncher != null) {
            puncher.onPunchRequest(buffer);
        }
    }

    public final boolean isP2pActive()
    {
        return p2pActive;
    }

    /**
     * Also called from P2pBreakListener. Unlike onP2pStop, it neither sends command 9001 nor
     * closes the open time span, so callers do that first, and it closes the channel only if it is
     * still linked.
     */
    public final void resetP2p()
    {
        Logger.debug(TAG, "[videoSender]:stop p2pPuncher & p2pChannel");
        p2pActive = false;
        if ((p2pChannel != null) && p2pChannel.isLinked()) {
            p2pChannel.close();
        }
        if (puncher != null) {
            puncher.stop(true);
        }
        p2pChannel = null;
        puncher = null;
    }

    @Override
    public void onBothConnected()
    {
        // Only in non-modified mode is this logged as a failed punch: the puncher and channel
        // references are dropped and the same report packet is sent three times to the remote
        // side. In modified mode the callback does nothing.
        if (VideoEngine.getController().isP2pModify() == false) {
            puncher = null;
            p2pChannel = null;

            Logger.error(TAG, "##p2p hole punch failed.");
            Logger.info("yy-biz", "[video-client]p2p error, notify remote!");

            ReportPacket pkt = new ReportPacket();
            VideoEngine.getPacketSink();
            CommandSender.sendCommand(pkt, -1);
            VideoEngine.getPacketSink();
            CommandSender.sendCommand(pkt, -1);
            VideoEngine.getPacketSink();
            CommandSender.sendCommand(pkt, -1);
        }
    }

    /**
     * Adds any open span to the total and marks it closed before returning the total in ms: a
     * start at 10000 and a read at 13500 add 3500.
     */
    public final int getP2pAccumulatedTime()
    {
        if (p2pStartTime != -1) {
            p2pAccumulatedTime += (SystemClock.uptimeMillis() - p2pStartTime);
            p2pStartTime = -1;
        }
        return p2pAccumulatedTime;
    }

    /**
     * Also drops any open span without counting it.
     */
    public final void resetP2pStats()
    {
        p2pAccumulatedTime = 0;
        p2pStartTime = -1;
        p2pStartCount = 0;
    }

    /**
     * Stores the punched channel, attaches P2pBreakListener for breaks, and points the stats
     * reporter at lossListener with its sample count reset. In non-modified mode the channel goes
     * into use at once, with command 9000, p2pActive set and a new span opened; in modified mode
     * it stays idle until handleControl calls startP2pLink.
     */
    @Override
    public void onChannelReady(P2pChannel channel) {
        Logger.debug(TAG, "VideoSender:onPunchSucceed()");
        puncher = null;

        p2pChannel = channel;
        p2pChannel.setListener(new P2pBreakListener(this));

        Logger.info(TAG, "##p2p hole punch succeed!!!");
        lossListener.resetLossSamples();
        VideoEngine.getController().getStatsReporter().setListener(lossListener);

        if (VideoEngine.getController().isP2pModify() == false) {
            VideoEngine.getController().getMessenger().sendSimpleCmd(9000);
            p2pActive = true;
            p2pStartTime = SystemClock.uptimeMillis();
            p2pStartCount++;
        }

    }

    /**
     * Closes the channel, sends command 9001 and folds the open span only if the channel was still
     * linked. In modified mode, when the punch handler exists, a new punch is scheduled 15 s
     * later.
     */
    public final void onP2pStop()
    {
        Logger.info(TAG, "[videoSender]onP2pStopAction!!!");
        p2pActive = false;
        if ((p2pChannel != null) && p2pChannel.isLinked()) {
            p2pChannel.close();
            VideoEngine.getController().getMessenger().sendSimpleCmd(9001);
            if (p2pStartTime != -1) {
                p2pAccumulatedTime += (SystemClock.uptimeMillis() - p2pStartTime);
                p2pStartTime = -1;
            }
        }
        if (puncher != null) {
            puncher.stop(true);
        }
        p2pChannel = null;
        puncher = null;
        if (VideoEngine.getController().isP2pModify() && (punchHandler != null)) {
            punchHandler.postDelayed(punchScheduler, 15000);
        }
    }

    /**
     * Compares the RTOs of the network address and the p2p channel. A missing channel (-1) or a
     * negative RTO on either side gives false. Otherwise p2p is rejected only when its RTO is
     * above 120, is at least two thirds of the UDP RTO, and the link is inactive or its loss is
     * 0.05 or more. With udp 150 and p2p 130: 130 > 120 and 130 >= 100, so an inactive link gives
     * false, while an active link with 0.02 loss gives true.
     */
    private boolean isP2pLinkUsable()
    {
        boolean useP2pLink = true;
        int udpQuality = VideoEngine.getNetworkAddress().getRto();
        int p2pQuality = -1;
        if (p2pChannel != null) {
            p2pQuality = p2pChannel.getRto();
        }
        if (p2pQuality < 0 || udpQuality < 0 ) {
            useP2pLink = false;
        } else if ((p2pQuality > 120) &&
                   (p2pQuality >= (udpQuality * 2 / 3)) &&
                   ((p2pChannel == null) || (p2pActive == false) || !(lossListener.getLossRate() < 0.05f))) {
            useP2pLink = false;
        }
        Logger.debug(TAG, "linkQuality,udp=" + udpQuality + ",p2p=" + p2pQuality + ",useP2pLink=" + useP2pLink);
        return useP2pLink;
    }

    /**
     * Dispatches the peer's link-info messages by command number. The first case decodes a
     * PacketHeader: a cleared flag stops p2p if it is active, and a set flag makes this side reply
     * with its own verdict, then start or stop p2p to match that verdict. The second case decodes
     * a ControlHeader and follows the peer's flag alone, and unknown commands are only logged.
     */
    public final void handleControl(int command, ByteBuffer buffer) {
        switch (command) {
            case 5378562:
            {
                PacketHeader header = new PacketHeader();
                header.decode(buffer);
                Logger.info(TAG, "onPCanUseP2pLink useP2pLink = " + header.isFlagSet());
                if (!header.isFlagSet()) {
                    if (p2pActive) {
                        stopP2pLink();
                    }
                } else {
                    boolean useP2pLink = isP2pLinkUsable();
                    ControlHeader ctrlLinkInfo = new ControlHeader();
                    ctrlLinkInfo.sequence = VideoEngine.getChannel().sid;
                    ctrlLinkInfo.setFlag(useP2pLink);

                    if (linkInfoBuffer == null) {
                        linkInfoBuffer = ByteBuffer.allocate(15);
                        linkInfoBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    }

                    linkInfoBuffer.clear();
                    ctrlLinkInfo.encode(linkInfoBuffer);
                    // With no channel, isP2pLinkUsable has already returned false, so the reply is
                    // skipped and p2p is not started.
                    if (p2pChannel != null) {
                        p2pChannel.send(linkInfoBuffer);
                    }

                    // 更新p2p状态
                    if (!p2pActive && useP2pLink) {
                        startP2pLink();
                    } else if (p2pActive && !useP2pLink) {
                        stopP2pLink();
                    }
                }

                break;
            }
            case 5378818:
                ControlHeader rctrlLinkInfo = new ControlHeader();
                rctrlLinkInfo.decode(buffer);
                Logger.debug(TAG, "called: useP2pLink = " + rctrlLinkInfo.isFlagSet());

                if (!rctrlLinkInfo.isFlagSet()) {
                    //对方p2p挂了，断开p2p
                    if (p2pActive) {
                        stopP2pLink();
                    }
                } else if (!p2pActive) {
                    startP2pLink();
                }

                break;
            default:
                Logger.info(TAG, "onExChLinkInfo: not suport Uri");
                break;
        }
    }

    public int getP2pStartCount() {
        return p2pStartCount;
    }

    /**
     * Does nothing unless p2p is active with a channel. The channel stays open, so a later
     * startP2pLink can switch back without punching again.
     */
    private void stopP2pLink() {
        Logger.debug(TAG, "stopP2pLink");
        if (p2pActive && (p2pChannel != null)) {
            VideoEngine.getController().getMessenger().sendSimpleCmd(9001);
            p2pActive = false;
            if (p2pStartTime != -1) {
                p2pAccumulatedTime += (SystemClock.uptimeMillis() - p2pStartTime);
                p2pStartTime = -1;
            }
        }
    }

    /**
     * Each successful start sends command 9000, opens a new span and adds one to the count
     * returned by getP2pStartCount; with no channel it just leaves p2p off.
     */
    private void startP2pLink() {
        Logger.debug(TAG, "startP2pLink");
        if (p2pChannel == null) {
            p2pActive = false;
        } else {
            VideoEngine.getController().getMessenger().sendSimpleCmd(9000);
            p2pActive = true ;
            p2pStartTime = SystemClock.uptimeMillis();
            p2pStartCount++;
        }
    }

    /**
     * Tick length that beat() returns and adds to nextSendTime; only the constructor assigns it,
     * to INVOKE_MS.
     */
    private int sendIntervalMs;

    /**
     * The traffic totals add the currently held p2p channel's counters to those of the network
     * address, so a channel already dropped by resetP2p or onP2pStop no longer contributes.
     */
    public long getTotalRecvBytes() {
        long ret = VideoEngine.getNetworkAddress().getRecvBytes();
        if (p2pChannel != null) {
            ret += p2pChannel.getRecvBytes();
        }
        return ret;
    }

    public long getTotalSentBytes() {
        long ret = VideoEngine.getNetworkAddress().getSendBytes();
        if (p2pChannel != null) {
            ret += p2pChannel.getSendBytes();
        }
        return ret;
    }

    public int getTotalLostCount() {
        int ret = VideoEngine.getNetworkAddress().getLostCount();
        if (p2pChannel != null){
            ret += p2pChannel.getLostCount();
        }
        return ret;
    }

    public int getSentFrameCount() {
        return sentFrameCount;
    }

    public long getSentByteCount() {
        return sentByteCount;
    }

    public int getTotalRetransCount() {
        int ret = VideoEngine.getNetworkAddress().getRetransCount();
        if (p2pChannel != null) {
            ret += p2pChannel.getRetransCount();
        }
        return ret;
    }

    public int getVideoFrameCount() {
        return videoFrameCount;
    }

    public long getVideoByteCount() {
        return videoByteCount;
    }
    public int getWindowCapacity() {
        // Returns the window's count(), or 0 before initSendWindow has run.
        return sendWindow != null ? sendWindow.count() : 0;
    }

    public int getAudioFrameCount() {
        return audioFrameCount;
    }

    public long getAudioByteCount() {
        return audioByteCount;
    }

    public long getTotalPacketCount() {
        long ret = VideoEngine.getNetworkAddress().getSendCount();
        if (p2pChannel != null) {
            ret += p2pChannel.getSendCount();
        }
        return ret;
    }

}
