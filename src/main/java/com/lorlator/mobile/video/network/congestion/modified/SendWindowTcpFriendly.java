/*
 * Paces video frames onto the network at the rate controller's instRate and keeps them for
 * resending until acknowledged. addFrame queues each frame in pendingFrames under its GOP. find()
 * decides from waitToSend whether a send is due and asks pollFrameToSend, which first resends or
 * drops in-flight frames and only then takes a queued one. Each send gets a new 16-bit link seq
 * and an InFlightPacket held in windowTracker, inFlight and inFlightBySeq. submit() maps ACK
 * headers back to those packets, feeds RTT and loss data to the controllers and returns buffers.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import android.os.SystemClock;
import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.VideoMonitor;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.PacketWindow;
import com.lorlator.mobile.video.network.Sample;
import com.lorlator.mobile.video.network.WindowSizeSource;
import com.lorlator.mobile.video.packet.ControlHeader;
import com.lorlator.mobile.video.packet.ProtoPacket;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
* The flow control algorithm implementation of TCPFriendly
*/

public final class SendWindowTcpFriendly
    implements PacketWindow
{
    RateController rateController = null;
    LossIntervalTracker ackHandler = null;
    private FeedbackListener feedbackListener = new SendWindowFeedbackListener(this);

    /**
     * Bytes and frames sent since the last feedback; their quotient becomes
     * rateController.packetSize.
     */
    int sentBytesSum = 0;
    int sendCount = 0;
    /**
     * ACK seq from the previous feedback; -1 until the first feedback.
     */
    int lastAckSeq = -1;
    private WindowSizeSource transport = null;

    LinkedList inFlight = new LinkedList(); // guarded by itself
    private LinkedList pendingFrames = new LinkedList(); // guarded by itself
    // guarded by inFlight
    SparseArray inFlightBySeq = new SparseArray();

    private GopState currentGop = null; // guarded by pendingFrames
    private int pendingBytes = 0; // guarded by pendingFrames
    private boolean forceIFrame = false; // guarded by pendingFrames
    /**
     * Paced send clock in ms, advanced by waitToSend on each send; -1 until the first find().
     */
    private long lastSendTime = -1;
    /**
     * Size in bytes, including the header allowance, of the most recently sent frame.
     */
    int lastFrameSize = 0;
    /**
     * 1 while the codec has been told frames are pending and not yet told the send is done; size()
     * reports it inverted.
     */
    private AtomicInteger hasFrames = new AtomicInteger();
    PacketRingBuffer windowTracker = new PacketRingBuffer();
    /**
     * Pause in ms between sends, equal to lastFrameSize at instRate, with a floor of 2.
     */
    private int waitToSend = 5;
    /**
     * Frames skipped or dropped instead of sent; used only in logs.
     */
    private int notSendCount;
    /**
     * Frames dropped by the 5 s age limit or after three resends; reported by count().
     */
    private int lossCount;

    public SendWindowTcpFriendly(WindowSizeSource source) {
        // Field initializers run before the constructor body, so feedbackListener already exists
        // when ackHandler is built with it. The codec's configured rate, given in bits per second,
        // becomes the start rate, and the resulting byte rate is pushed back to the codec bridge.
        ackHandler = new LossIntervalTracker(feedbackListener);
        rateController = new RateController(this);
        rateController.initParams(
                VideoEngine.getCodecBridge().getConfigCodeRate(),
                VideoEngine.getCodecBridge().getConfigCodeRate());
        VideoEngine.getCodecBridge().setSendRate(rateController.instRate);
        transport = source;
        hasFrames.set(0);
    }

    @Override
    public final void setLimit(int limit) {
        // nothing
    }

    @Override
    public final void clear() {
        // Used only to poll the rate controller's no-feedback timer.
        rateController.checkExpire();
    }

    /**
     * A type 1 frame with sent set opens a new GopState at its timestamp and clears a pending
     * I-frame request. Until such a frame arrives, each frame is released at once and an I-frame
     * is requested; after that, frames join the current GOP.
     */
    @Override
    public final void addFrame(ProtoPacket frame) {
        PendingFrame pending = new PendingFrame(this);

        pending.frame = frame;
        // payload plus 8 + 20 bytes of headers
        pending.size = frame.raw.limit() + 8 + 20;
        pending.enqueueTime = SystemClock.uptimeMillis();

        synchronized (pendingFrames) {
            if (frame.getType() == 1 && frame.sent) {
                currentGop = new GopState(this);
                currentGop.gopStartSeq = frame.timestamp;

                if (forceIFrame) {
                    forceIFrame = false;
                    VideoEngine.getCodec().forceSendIFrame(forceIFrame);
                    Logger.info("yy-tcpfriendly", "addNewSend forceSendIFrame=" + forceIFrame);
                }
            }

            if (currentGop == null) {
                forceIFrame = true;
                VideoEngine.getCodec().forceSendIFrame(forceIFrame);
                Logger.error("yy-tcpfriendly", "send PFrame without IFrame,"
                        + " force IFrame frameseq=" + frame.timestamp
                        + ",frametype=" + frame.getType());
                releaseFrame(pending);
                return;
            }

            pending.gop = currentGop;
            pendingFrames.add(pending);
            pendingBytes += pending.size;
        }

        // Raising hasFrames makes size() return 0 until pollFrameToSend finds the backlog under
        // 100 ms.
        if (frame.resent) {
            hasFrames.set(1);
            Logger.debug("yy-tcpfriendly", "addNewFrame frameseq=" + frame.timestamp
                    + ",frametype=" + frame.getType()
                    + " to sendWindowTcpFriendly count=" + hasFrames.intValue());
        }
    }

    /**
     * Records a lost frame against its GOP: type 1 spoils both sequences, and type 2 spoils one by
     * the parity of its offset from gopStartSeq. Example with gopStartSeq 100: timestamp 104 marks
     * the second sequence and 103 the first.
     */
    private static void markGopLoss(PendingFrame pending) {
        ProtoPacket frame = pending.frame;
        GopState gop = pending.gop;
        
        switch (frame.getType()) {
        case 1:
            gop.firstSequenceLost = true;
            gop.secondSequenceLost = true;
            Logger.info("yy-tcpfriendly", "markGOPLoss iframe"
                    + " videoseq="+(frame.sessionId&0xffff)
                    + ",frameseq=" + frame.timestamp
                    + ",index=" + frame.getAckFlags());
            break;
        case 2:
            if ((frame.timestamp - gop.gopStartSeq) % 2 == 0) {
                gop.secondSequenceLost = true;
                Logger.info("yy-tcpfriendly", "markGOPLoss"
                        + " second sequence"
                        + " videoseq="+(frame.sessionId&0xffff)
                        + ",frameseq=" + frame.timestamp
                        + ",index=" + frame.getAckFlags());
            } else {
                gop.firstSequenceLost = true;
                Logger.info("yy-tcpfriendly", "markGOPLoss"
                        + " first sequence"
                        + " videoseq="+(frame.sessionId&0xffff)
                        + ",frameseq=" + frame.timestamp
                        + ",index=" + frame.getAckFlags());
            }
            break;
        }
    }

    /**
     * Type 1 is skipped only once both sequences are lost. Type 2 with the ext mark is skipped if
     * the sequence of its own parity is lost, and without the mark if either is. Other types are
     * never skipped. The pending frame must not be released, because its frame is read.
     */
    private static boolean shouldSkipFrame(PendingFrame pending) {
        ProtoPacket frame = pending.frame;
        GopState gop = pending.gop;

        switch (frame.getType()) {
        case 1:
            if (gop.firstSequenceLost
                    && gop.secondSequenceLost) {
                return true;
            }
            break;
        case 2:
            if (frame.isMarkedHasExt()) {
                int index = frame.timestamp - gop.gopStartSeq;
                if (index % 2 == 0 && gop.secondSequenceLost
                        || index % 2 == 1 && gop.firstSequenceLost) {
                    return true;
                }
            } else {
                if (gop.firstSequenceLost || gop.secondSequenceLost) {
                    return true;
                }
            }
            break;
        }

        return false;
    }

    @Override
    public final void update(Sample sample, long org) {
    }

    @Override
    public final int size() {
        // With VideoMonitor.flagSet it returns 0 while frames are flagged pending and 1 otherwise;
        // without it, it always returns 0.
        if (VideoMonitor.flagSet) {
            return 1 - hasFrames.intValue();
        }

        Logger.debug("yy-biz", "[SendWindowTcpFriendly.java]:encoder not enable!");
        return 0;
    }

    @Override
    public final int capacity() {
        // Counts in-flight plus queued frames, each read under its own lock, so the sum is not one
        // atomic snapshot.
        int total;
        synchronized (inFlight) {
            total = 0 + inFlight.size();
        }
        synchronized (pendingFrames) {
            total += pendingFrames.size();
        }
        return total;
    }

    @Override
    public final int count() {
        return lossCount;
    }

    /**
     * In-flight packets are scanned first, so resends take precedence over new frames; only when
     * none is returned is a frame taken from the queue.
     */
    private PendingFrame pollFrameToSend(long now) {
        // The transport's window size serves as the resend timeout in ms: a packet still
        // unacknowledged that long after its send is resent.
        int timercmp = transport.getWindowSize();

        synchronized (inFlight) {
            Iterator iter = inFlight.iterator();
            while (iter.hasNext()) {
                InFlightPacket packet = (InFlightPacket) iter.next();
                // Entries whose frame an ACK has released stay in the list until this pass removes
                // them.
                if (packet.frame.released) {
                    iter.remove();
                    inFlightBySeq.remove(packet.seq & 0xffff);
                } else if (shouldSkipFrame(packet.frame)) {
                    Logger.info("yy-tcpfriendly", "stop resending frame"
                            + " videoseq=" + ((packet.frame.frame.sessionId & 0xffff))
                            + ",frameseq=" + packet.frame.frame.timestamp
                            + ",index=" + packet.frame.frame.getAckFlags());
                    notSendCount++;
                    releaseFrame(packet.frame);
                    iter.remove();
                    inFlightBySeq.remove(packet.seq & 0xffff);
                } else if (packet.frame.enqueueTime + 5000L < now) {
                    markGopLoss(packet.frame);
                    lossCount++;
                    notSendCount++;
                    // force release
                    releaseFrame(packet.frame);
                    iter.remove();
                    inFlightBySeq.remove(packet.seq & 0xffff);
                } else if (!packet.retransmitted &&
                           (packet.sendTime + timercmp < now || packet.lossDetected)) {
                    // Each InFlightPacket triggers at most one resend; find() gives the resend a
                    // fresh InFlightPacket, and this one stays until it is reaped. sendCount
                    // counts resends, so a fourth attempt is refused and the frame is dropped.
                    if (packet.frame.sendCount >= 3) {
                        markGopLoss(packet.frame);
                        lossCount++;
                        notSendCount++;
                        // force release
                        releaseFrame(packet.frame);
                        iter.remove();
                        inFlightBySeq.remove(packet.seq & 0xffff);
                        continue;
                    }
                    packet.lossDetected = false;
                    packet.retransmitted = true;
                    packet.frame.sendCount++;
                    // Frames of type 0 are marked retransmitted and counted, but they are not
                    // returned, so they are not sent again.
                    if (packet.frame.frame.getType() != 0) {
                        Logger.debug("yy-tcpfriendly", 
                                "resend seq " + ((long)(packet.frame.frame.sessionId & 0xffff))
                                + " frame type " + packet.frame.frame.getType()
                                + " lossDetected " + packet.lossDetected);
                        return packet.frame;
                    }
                }
            }
        }
        
        synchronized (pendingFrames) {
            while (true) {
                PendingFrame pending = (PendingFrame)pendingFrames.poll();
                if (pending == null) {
                    break;
                }

                if (shouldSkipFrame(pending)) {
                    Logger.info("yy-tcpfriendly", "stop sending frame"
                            + " videoseq=" + ((pending.frame.sessionId & 0xffff))
                            + ",frameseq=" + pending.frame.timestamp
                            + ",index=" + pending.frame.getAckFlags());
                    notSendCount++;
                    pendingBytes -= pending.size;
                    releaseFrame(pending);
                    continue;
                }
                
                // pendingBytes now counts what is left behind this frame, and dividing by instRate
                // turns it into a backlog in ms. Example: 1500 bytes at 20000 bytes/s is 75 ms,
                // under 100, so a raised hasFrames is lowered and the codec is notified once.
                pendingBytes -= pending.size;
                if (pendingBytes * 1000 / rateController.instRate < 100) {
                    if (hasFrames.intValue() == 1) {
                        /* less than 100ms data to send, drop the pendingSignal */
                        hasFrames.set(0);
                        Logger.verbose("yy-tcpfriendly", "notifySendDone emptyframe="+hasFrames.intValue());
                        VideoEngine.getCodec().notifySendDone();
                    }
                } else {
                    /* more than 100ms data to send, turn on the pendingSignal */
                        hasFrames.set(1);
                        Logger.verbose("yy-tcpfriendly","notifySendDone emptyframe="+hasFrames.intValue());
                }
                return pending;
            }
        }
        // An empty queue also lowers a raised hasFrames and notifies the codec.
        if (hasFrames.intValue() == 1) {
            hasFrames.set(0);
            Logger.verbose("yy-tcpfriendly","notifySendDone emptyframe="+hasFrames.intValue());
            VideoEngine.getCodec().notifySendDone();
        }
        return null;
    }

    /**
     * Example: 1400 bytes at 50000 bytes/s gives 28 ms; a frame small enough to give under 2 ms
     * waits 2 ms.
     */
    final void updateWaitToSend() {
        waitToSend = lastFrameSize * 1000 / rateController.instRate;

        if (waitToSend < 2) {
            waitToSend = 2;
        }
    }

    /**
     * Returns a Sample for the frame to send now, or null when no send is due or nothing is
     * available; orgTime is the caller's clock used for pacing.
     */
    @Override
    public final Sample find(long orgTime) {
        boolean canSend = true;
        Sample sample = null;
        PendingFrame pending;
        InFlightPacket packet;
        long now = SystemClock.uptimeMillis();

        // No send happens until waitToSend has passed since lastSendTime. If the clock has fallen
        // more than one smoothRtt behind orgTime while waitToSend is below smoothRtt, it is moved
        // to orgTime - smoothRtt, so the backlog goes out as a burst of at most one RTT. Example:
        // lastSendTime 1000, waitToSend 20, smoothRtt 100 and orgTime 1500 give 1400, and sends
        // then run back to back until the clock reaches about 1500.
        if (lastSendTime == -1) {
            lastSendTime = orgTime;
        } else if (lastSendTime + waitToSend > orgTime) {
            canSend = false;
        } else {
            if (waitToSend >= rateController.smoothRtt
                    || lastSendTime + rateController.smoothRtt >= orgTime) {
                canSend = true;
            } else {
                canSend = true;
                lastSendTime = orgTime - rateController.smoothRtt;
            }
        }

        synchronized (pendingFrames) {
            // Any loss in the current GOP requests an I-frame once; addFrame clears the request
            // when the next sent type 1 frame starts a new GOP.
            if (currentGop != null
                    && (currentGop.firstSequenceLost || currentGop.secondSequenceLost)
                    && !forceIFrame) {
                forceIFrame = true;
                VideoEngine.getCodec().forceSendIFrame(forceIFrame);
                Logger.info("yy-tcpfriendly", "checkForceSendIFrame forceSendIFrame=" + forceIFrame);
            }
        }

        if (canSend) {
            pending = pollFrameToSend(now);
            if (pending != null) {
                // The previous packet's waitTime is set to the gap before this send.
                packet = windowTracker.getTail();
                if (packet != null) {
                    packet.waitTime = waitToSend;
                }

                // The clock advances by the wait computed from the previous frame before
                // waitToSend is recomputed for this one.
                lastSendTime += waitToSend;
                lastFrameSize = pending.size;
                updateWaitToSend();

                sentBytesSum += lastFrameSize;
                ++sendCount;
                // Mean frame size since the last feedback; SendWindowFeedbackListener resets both sums.
                rateController.packetSize = sentBytesSum / sendCount;

                packet = new InFlightPacket(this);
                packet.frame = pending;
                packet.sendTime = now;
                // seqCounter is static, so all windows share one sequence. It wraps through 16
                // bits stored as a short: 32767 becomes -32768 (32768 after & 0xffff), and -1
                // becomes 0.
                packet.seq = seqCounter = (short)((seqCounter + 1 + 65536) & 0xffff);
                packet.frameSize = pending.size;
                packet.waitTime = waitToSend;
                windowTracker.put(packet);

                synchronized (inFlight) {
                    inFlight.add(packet);
                    inFlightBySeq.put(packet.seq & 0xffff, packet);
                }

                // count is the frame size, so the expire counter accumulates bytes.
                rateController.startExpireTimer(packet.seq, lastFrameSize);
                sample = new Sample();
                sample.frame = pending.frame;
                sample.keyFrame = false;
                // timestamp takes the frame's previous send time (-1 on its first send), because
                // pending.sendTime is updated only below; level carries the resend count and bytes
                // the enqueue time.
                sample.timestamp = pending.sendTime;
                sample.level = pending.sendCount;
                sample.bytes = pending.enqueueTime;
                // Packs smoothRtt into the high 16 bits and the link seq into the low 16. Example:
                // smoothRtt 120 and seq 5 give 120*65536+5 = 7864325.
                sample.duration = rateController.smoothRtt << 16 & ~0xFFFF | packet.seq & 0xFFFF;
                sample.flags = packet.seq;
                pending.sendTime = now;

                Logger.debug("yy-tcpfriendly", "getSend"
                        + " seq=" + (packet.seq & 0xFFFF)
                        + ", videoseq=" + (pending.frame.sessionId & 0xFFFF)
                        + ", orgtime=" + orgTime
                        + ", now=" + now
                        + ", waitInSendQueue=" + (pending.sendCount == 0 ? (now - pending.enqueueTime) : -1)
                        + ", frameseq=" + pending.frame.timestamp
                        + ", frametype=" + pending.frame.getType()
                        + ", sendwindow=" + capacity()
                        + ",t_lastSendTime=" + lastSendTime
                        + ",waitToSend=" + waitToSend 
                        + ", sendcount=" + pending.sendCount
                        +",notsendcount=" + notSendCount);
            }
        }

        return sample;
    }

    /**
     * Returns the raw buffer to the receive buffer's pool and drops the packet. frame.frame.raw is
     * read before being nulled, and a second call would dereference null, so callers test released
     * first.
     */
    private static void releaseFrame(PendingFrame frame) {
        frame.released = true;
        VideoEngine.getController().getRecvBuffer().getBufferSource().giveBack(frame.frame.raw);
        frame.frame = null;
    }

    /**
     * Matches an ACK by the frame sessionId carried in header.extra and returns the link seq of
     * the first in-flight packet whose frame is still held, or -1. Released frames have a null
     * frame and are passed over.
     */
    private int findSeqForAck(ControlHeader header) {
        int matchedSeq = -1;
        synchronized (inFlight) {
            Iterator iter = inFlight.iterator();
            while (iter.hasNext()) {
                InFlightPacket packet = (InFlightPacket) iter.next();
                if (packet.frame.frame != null &&
                        packet.frame.frame.sessionId == header.extra) {
                    Logger.info("yy-tcpfriendly", "recv restored packet ack,"
                            + " videoseq=" + (header.extra & 0xffff));
                    return packet.seq & 0xffff;
                }

            }
        }
        return matchedSeq;
    }

    public static short seqCounter = (short)0;

    /**
     * A header with isNotAcked true carries the acknowledged link seq in the low 16 bits of
     * sessionId and a bitmap for earlier seqs in type. Those earlier seqs are handled first,
     * without an RTT sample, and then the seq itself with one. Example: with seq 3, bit 0x80
     * acknowledges (65536+3-8)&0xffff = 65531 and bit 0x01 acknowledges 2. Any other header is
     * matched by video session id.
     */
    @Override
    public final int submit(ControlHeader header) {
        if (header.isNotAcked()) {
            int seq = header.sessionId & 0xffff;
            int flag = 0x80;
            // each bit acknowledges one of the 8 preceding link seqs
            for (short i = 8;
                    i > 0;
                    --i, i = (short)(i&0xffff)) {
                if ((header.type & flag) != 0) {
                    processAck(null, 
                        (65536 + seq - i*1) & 0xffff);
                }

                flag >>= 1;
            }
            return processAck(header, seq);
        } else {
            int seq = findSeqForAck(header);
            if (seq != -1) {
                return processAck(null, seq);
            }
        }

        return 0;
    }

    /**
     * A null header means an ACK without an RTT sample, and an unknown seq marks the header acked
     * and returns 0. ackProcessed limits the rate updates to once per packet, yet a repeated ACK
     * still removes the seq and releases the frame if needed. The return value is the ms since the
     * frame's latest send when the frame was sent again after this packet, and 0 otherwise.
     */
    private int processAck(ControlHeader header, int seq) {
        InFlightPacket packet;
        packet = windowTracker.getPacket(seq);
        if (packet == null) {
            if (header != null) {
              header.markAcked();
            }
            return 0;
        }

        if (!packet.ackProcessed) {
            packet.ackProcessed = true;

            if (null == header) {
                ackHandler.addPacket(seq, packet.frameSize, true);
            } else {
                rateController.updateRtt(seq, packet.sendTime);
                ackHandler.rtt = rateController.smoothRtt;

                // When addPacket returns false, the rate, the interval, the wait and the codec
                // rate are recomputed here from the new RTT, in the same order as in the feedback
                // listener.
                if (!ackHandler.addPacket(seq, packet.frameSize, false)) {
                    rateController.calculateSendRate();

                    rateController.interPacketInterval = lastFrameSize * 1000 / rateController.instRate;
                    updateWaitToSend();
                    rateController.logState();
                    VideoEngine.getCodecBridge().setSendRate(rateController.instRate);
                }
            }
        }

        int style = 0;
        synchronized (inFlight) {
            // Only the seq map entry is removed; pollFrameToSend reaps the inFlight list entry
            // once it sees the release.
            inFlightBySeq.remove(seq);
            if (!packet.frame.released) {
                releaseFrame(packet.frame);
            }            
        }

        if (null != header) {
            if (   packet.sendTime > 0
                && packet.frame.sendTime - packet.sendTime > 0) {
                style = (int)(SystemClock.uptimeMillis()
                        - packet.frame.sendTime);
            }
            // The header's sessionId is overwritten with the low 32 bits of this packet's send
            // time.
            header.sessionId = (int)packet.sendTime;
        }

        return style;
    }
}
