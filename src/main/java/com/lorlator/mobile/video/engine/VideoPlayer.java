/*
 * Receives video packets for one uid taken from the packets, answers them with control headers,
 * and feeds them through an FEC receiver into a jitter buffer that PlayThread plays. start builds
 * that pipeline. stop joins the thread, copies its counters into cached fields, then tears the
 * pipeline down, so many getters give live values while running and the last snapshot afterward.
 * The reused ackBuffer and the deferred pendingPacket are shared with AckListener, which sends the
 * pending header when loss feedback arrives. A uid change restarts the whole pipeline from inside
 * onRawPacket.
 */
package com.lorlator.mobile.video.engine;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.VideoMonitor;
import com.lorlator.mobile.video.codec.VideoCodecFactory;
import com.lorlator.mobile.video.codec.VideoDecoderApi;
import com.lorlator.mobile.video.fec.FecReceiver;
import com.lorlator.mobile.video.jitter.AdaptiveJitterBuffer;
import com.lorlator.mobile.video.jitter.FrameDropListener;
import com.lorlator.mobile.video.jitter.FrameQueue;
import com.lorlator.mobile.video.jitter.SkippingJitterBuffer;
import com.lorlator.mobile.video.jitter.VideoJitterBuffer;
import com.lorlator.mobile.video.network.congestion.FeedbackListener;
import com.lorlator.mobile.video.network.congestion.LossFeedbackEstimator;
import com.lorlator.mobile.video.p2p.SeqTracker;
import com.lorlator.mobile.video.packet.ControlHeader;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.pool.BufferPool;
import com.lorlator.mobile.video.stat.PlayStat;

import java.nio.ByteBuffer;

public final class VideoPlayer {
    private int averageWait;
    private int cacheSize;
    final BufferPool videoBufferPool;
    private SeqTracker sequenceTracker;
    private int cachedWidth;
    private int cachedHeight;
    private int cachedRotation;
    private int cachedFormat;
    private int cachedFlags;
    /**
     * Snapshot of the FEC receiver's burst histogram taken in stop; a zeroed five-entry array
     * before then.
     */
    private int[] cachedSizes;
    private boolean dumpEnabled;
    private String dumpDirectory;
    private String dumpFileName;
    /**
     * Reference-counted pool shared by packet parsing, the FEC receiver and the jitter buffer.
     */
    private final BufferPool refBufferPool;
    private final FrameDropListener frameListener;
    private FecReceiver fecReceiver;
    private LossFeedbackEstimator ackSender;
    private FeedbackListener ackCallback;
    /**
     * Ten-byte buffer reused to encode every outgoing control header, here and in AckListener.
     */
    ByteBuffer ackBuffer;
    /**
     * Ack waiting for loss feedback; AckListener sends it and clears it.
     */
    ControlHeader pendingPacket;
    /**
     * Uid of the sender being played, taken from each packet's seq field; 0 until the first
     * packet.
     */
    private int uid;
    private FrameQueue playBuffer;
    private VideoJitterBuffer frameReceiver;
    private VideoDecoderApi decoder;
    private PlayThread playThread;
    private boolean running;
    private ResendQueue statsTracker;
    private int cachedFrameRate;
    private int cachedDecodedFrames;
    private long cachedDelay;

    public VideoPlayer() {
        cachedSizes = new int[5];
        dumpEnabled = false;
        dumpDirectory = null;
        dumpFileName = null;
        videoBufferPool = new PooledBufferAdapter(this);
        refBufferPool = new RefCountedBufferAdapter(this);
        frameListener = new FrameListener(this);
        fecReceiver = null;
        ackSender = null;
        ackCallback = new AckListener(this);
        ackBuffer = ByteBuffer.allocate(10);
        pendingPacket = null;
        uid = 0;
        playBuffer = null;
        frameReceiver = null;
        decoder = null;
        playThread = null;
        running = false;
        statsTracker = null;
        cachedFrameRate = 0;
        cachedDecodedFrames = 0;
        cachedDelay = 0;
    }

    /**
     * While running, these report FEC receiver counters; after stop, the values copied in stop;
     * before any start, zero.
     */
    public final int getWidth() {
        return fecReceiver != null ? fecReceiver.getTotalCount() : cachedWidth;
    }

    public final int getHeight() {
        return fecReceiver != null ? fecReceiver.getMissedCount() : cachedHeight;
    }

    public final int getRotation() {
        return fecReceiver != null ? fecReceiver.getPlainCount() : cachedRotation;
    }

    public final int getFormat() {
        return fecReceiver != null ? fecReceiver.getFlagGCount() : cachedFormat;
    }

    public final int[] getCropSizes() {
        return fecReceiver != null ? fecReceiver.getBurstHistogram() : cachedSizes;
    }

    public final synchronized void start() {
        Logger.info("yy-player", "### starting show");
        // The queue type is chosen on each start, so a change to useCodecV2 takes effect at the
        // next start or uid change.
        if (VideoEngine.useCodecV2) {
            playBuffer = new SkippingJitterBuffer();
        } else {
            playBuffer = new AdaptiveJitterBuffer();
        }
        // Dropped frames return their payload to videoBufferPool through frameListener.
        playBuffer.setDropListener(frameListener);
        frameReceiver = new VideoJitterBuffer(playBuffer, videoBufferPool, refBufferPool);
        statsTracker = new ResendQueue(this);
        sequenceTracker = new SeqTracker();
        // decoder can still be null here; onParsedPacket creates it from the first packet the FEC
        // receiver accepts and passes it on with setDecoder.
        playThread = new PlayThread(uid, frameReceiver, playBuffer, decoder, frameListener);
        PlayThread playThread = this.playThread;
        ResendQueue statsTracker = this.statsTracker;
        PlayThread.prepare();
        playThread.configureDump(dumpEnabled, dumpDirectory, dumpFileName);
        // Registering the thread as release listener lets the queue wake its sleep through
        // release.
        playBuffer.setReleaseListener(this.playThread);
        fecReceiver = new FecReceiver(refBufferPool);
        ackSender = new LossFeedbackEstimator(ackCallback);
        // The thread starts before running is set, but onRawPacket cannot run in between because
        // it needs the monitor held here.
        playThread.start();
        running = true;
        cachedFrameRate = 0;
        cachedDecodedFrames = 0;
        cachedDelay = 0L;
        cachedWidth = 0;
        cachedHeight = 0;
        cachedRotation = 0;
        cachedFormat = 0;
        cachedFlags = 0;
        cachedSizes = new int[5];
        averageWait = 0;
        cacheSize = 0;
    }

    /**
     * stop requires a prior start, since it dereferences playThread and the other pipeline
     * objects.
     */
    public final synchronized void stop() {
        Logger.info("yy-player", "### stopping show");
        // Stopping and joining first means the thread no longer changes its counters while they
        // are copied below.
        playThread.stopPlayback();
        try {
            playThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        running = false;
        cachedFrameRate = statsTracker.getDroppedCount();
        cachedDecodedFrames = frameReceiver.getReceivedCount();
        cachedDelay = frameReceiver.getBytesReceived();
        cachedWidth = fecReceiver.getTotalCount();
        cachedHeight = fecReceiver.getMissedCount();
        cachedRotation = fecReceiver.getPlainCount();
        cachedFormat = fecReceiver.getFlagGCount();
        cachedFlags = fecReceiver.getFlagHCount();
        cachedSizes = fecReceiver.getBurstHistogram();
        // computeAverageJitter also resets the thread's accumulator; its result is kept for
        // getAverageWaitMs.
        averageWait = playThread.computeAverageJitter();
        cacheSize = playBuffer.getWindowSize();
        playThread = null;
        playBuffer = null;
        frameReceiver = null;
        // The decoder is closed and dropped, so the next session builds a new one from the codec
        // type of its first accepted packet.
        if (decoder != null) {
            decoder.close();
        }
        decoder = null;
        statsTracker = null;
        sequenceTracker = null;
        fecReceiver = null;
        ackSender = null;
        // Both pools are reset only after the play thread has ended.
        videoBufferPool.reset();
        refBufferPool.reset();
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    public final int getUid() {
        return uid;
    }

    public final int getAverageWaitMs() {
        // While running, each call consumes the thread's lateness samples, so two callers split
        // the interval between them.
        return playThread != null ? playThread.computeAverageJitter() : averageWait;
    }

    public final int getCacheSizeMs() {
        return playBuffer != null ? playBuffer.getWindowSize() : cacheSize;
    }

    public final synchronized void onRawPacket(ByteBuffer buffer) {
        if (running) {
            // Parsing receives a buffer borrowed from the reference-counted pool.
            ProtoPacket packet = ProtoPacket.parse(buffer, refBufferPool.borrow());
            int seq = packet.getSeq();
            // A seq that differs from the current uid means a new sender. uid is updated before
            // stop and start, so the new PlayThread is named with it and FrameTracker keeps values
            // only for it. Both calls re-enter the monitor already held here.
            if (uid != seq) {
                Logger.error("yy-video", "[user-entity]restart player due to uid changed:" + uid + "->" + seq);
                uid = packet.getSeq();
                FrameTracker.instance.reset();
                stop();
                start();
            }
            // Flagged packets get an immediate ack marked closed and never enter the pipeline.
            if (packet.isFlagged()) {
                Logger.debug("yy-biz", "[UserEntity.java]:sound packet,len=" + buffer.limit() + ",ssrc=" + ((int) packet.version) + ",seq=" + ((int) packet.sessionId));
                ControlHeader ack = new ControlHeader();
                ack.type = 0;
                ack.sessionId = 0;
                ack.extra = packet.sessionId;
                ack.flags |= 0xffffff80;
                ack.markClosed();
                ack.encode(ackBuffer);
                VideoEngine.getController().getRecvBuffer().sendPacket(ackBuffer);
                Logger.debug("yy-biz", "send sound ack");
            } else if (packet.hasAckFlags() || packet.body.limit() >= 4) {
                VideoMonitor.enabled = true;
                onParsedPacket(packet, buffer.limit() + 8 + 20);
            } else {
                Logger.warn("yy-biz", "wrong video packet, ignore it");
            }
        }
    }

    /**
     * Chooses the acknowledgement by packet kind, then offers every packet to the FEC receiver,
     * and only packets it accepts reach the jitter buffer. The player must be started, since
     * statsTracker, sequenceTracker, ackSender and fecReceiver are null otherwise.
     */
    public final void onParsedPacket(ProtoPacket packet, int size) {
        if (packet.getType() != 0) {
            if (!packet.isAcked()) {
                // A non-zero type without the acked mark goes to the resend tracker and gets no
                // ack here.
                statsTracker.addPacket(packet);
            } else if (packet.hasAckTime()) {
                if (!packet.checked) {
                    // ackTime packs two 16-bit halves: the low half is the link seq and the high
                    // half is the value given to setRtt. Example: 0x00320007 gives seq 7 and 50.
                    int ackTime = packet.getAckTime();
                    int seq = ackTime & 65535;
                    sequenceTracker.record((short) seq);
                    ControlHeader ack = new ControlHeader();
                    ack.type = sequenceTracker.historyBits((short) seq);
                    ack.sessionId = seq & 65535;
                    ack.extra = packet.sessionId;
                    ack.flags |= 0xffffff80;
                    // sent once the loss estimator reports feedback
                    pendingPacket = ack;
                    ackSender.setRtt((ackTime >> 16) & 65535);
                    ackSender.onPacket(seq, size);
                } else {
                    // An already checked packet gets an immediate ack marked acked, with type and
                    // session id zero.
                    ControlHeader ack = new ControlHeader();
                    ack.type = 0;
                    ack.sessionId = 0;
                    ack.extra = packet.sessionId;
                    ack.flags |= 0xffffff80;
                    ack.markAcked();
                    ack.encode(ackBuffer);
                    VideoEngine.getController().getRecvBuffer().sendPacket(ackBuffer);
                }
            } else {
                // Without ack time, the history is keyed by half the session id, so 14 records 7.
                sequenceTracker.record((short) (packet.sessionId / 2));
                ControlHeader ack = new ControlHeader();
                ack.type = sequenceTracker.historyBits((short) (packet.sessionId / 2));
                // A checked packet is acked with session id -1; otherwise the ack carries the
                // packet's ack time.
                if (packet.checked) {
                    ack.markAcked();
                    ack.sessionId = -1;
                } else {
                    ack.sessionId = packet.getAckTime();
                }
                ack.extra = packet.sessionId;
                ack.flags |= 0xffffff80;
                ack.encode(ackBuffer);
                VideoEngine.getController().getRecvBuffer().sendPacket(ackBuffer);
            }
        } else if (packet.hasAckTime()) {
            int ackTime = packet.getAckTime();
            int seq = ackTime & 65535;
            sequenceTracker.record((short) seq);
            ControlHeader ack = new ControlHeader();
            ack.type = sequenceTracker.historyBits((short) seq);
            ack.sessionId = seq & 65535;
            ack.extra = packet.sessionId;
            ack.flags |= 0xffffff80;
            pendingPacket = ack;
            ackSender.setRtt((short) ((ackTime >> 16) & 65535));
            ackSender.onPacket(seq, size);
            Logger.debug("yy-tcprecv", "ack fec packet linkseq=" + seq);
        }
        if (fecReceiver.receivePacket(packet)) {
            // The decoder is created lazily from the header byte of the first accepted packet and
            // handed to a running thread.
            if (decoder == null) {
                byte codecType = packet.header;
                Logger.info("yy-player", "### pushVideo packet.codecType:" + ((int) packet.header));
                decoder = VideoCodecFactory.createDecoder(codecType, new DecodeListener(this));
                if (playThread != null) {
                    playThread.setDecoder(decoder);
                }
            }
            frameReceiver.onPacket(packet);
        }
    }

    public final synchronized int getBufferedCount() {
        return playThread != null ? playThread.getCacheSize() : -1;
    }

    public final PlayStat getStats() {
        return running && playThread != null ? playThread.getStats() : null;
    }

    /**
     * After stop, these return the snapshot where stop took one, and 0 or -1 where it did not.
     */
    public final int getDecodedCount() {
        return statsTracker != null ? statsTracker.getDroppedCount() : cachedFrameRate;
    }

    public final int getLostFrames() {
        return statsTracker != null ? statsTracker.getResendHits() : 0;
    }

    public final int getReorderCount() {
        return statsTracker != null ? statsTracker.getResentCount() : 0;
    }

    public final int getPlayedCount() {
        return frameReceiver != null ? frameReceiver.getReceivedCount() : cachedDecodedFrames;
    }

    public final long getLastTimestamp() {
        return frameReceiver != null ? frameReceiver.getBytesReceived() : cachedDelay;
    }

    public final int getNetLossCount() {
        return frameReceiver != null ? frameReceiver.getAssembledCount() : 0;
    }

    public final int getCurrentFrameSeq() {
        return playThread != null ? playThread.getLastSeq() : -1;
    }

    public final int getRecoveredCount() {
        return frameReceiver != null ? frameReceiver.getKeyFrameCount() : 0;
    }
}
