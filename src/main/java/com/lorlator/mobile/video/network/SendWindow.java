/*
 * Tracks outgoing video frames until they are acknowledged, handed out or abandoned, and picks the
 * next frame to send or resend. addFrame queues each frame in pendingFrames and, unless its type
 * is 0, indexes it by sessionId in framesBySeq. submit marks frames acknowledged, and find returns
 * the next frame due. update raises a frame's level up to 3, and when called again at 3 it drops a
 * run of frames. Every removal goes through releaseFrame, which reports the frame to the
 * FrameSendCallback and adjusts the in-flight count that size uses. framesBySeq is only ever
 * locked inside pendingFrames, never the reverse.
 */
package com.lorlator.mobile.video.network;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.VideoMonitor;
import com.lorlator.mobile.video.packet.ControlHeader;
import com.lorlator.mobile.video.packet.ProtoPacket;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SendWindow implements PacketWindow {

    private FrameSendCallback sender;

    private HashMap  framesBySeq = new HashMap();

    private LinkedList sentFrames = new LinkedList();
    private LinkedList pendingFrames = new LinkedList();

    private WindowSizeSource limitSource;

    /**
     * size returns this minus inFlightCount. With the default of 12 and 5 counted frames it
     * returns 7, and it can go negative if setLimit lowers the limit below the current count.
     */
    private int frameCountLimit = 12;
    private int droppedCount;
    /**
     * Counts only frames whose resent flag is set. It rises in addFrame and falls in releaseFrame,
     * both outside any lock.
     */
    private AtomicInteger inFlightCount = new AtomicInteger();

    public SendWindow(WindowSizeSource limitSource, FrameSendCallback sender) {
        this.limitSource = limitSource;
        this.sender = sender;
    }

    @Override
    public final int capacity() {
        synchronized (framesBySeq) {
            return framesBySeq.size();
        }
    }

    @Override
    public final int submit(ControlHeader ctrlHeader) {
        int latency = ackSeq(ctrlHeader.extra, ctrlHeader.sessionId);
        // Bit offset-1 of ctrlHeader.type acknowledges the sequence 2*offset below extra. For
        // example, extra 10 with type 0b101 acknowledges 10, 8 and 6. Adding 1<<16 before masking
        // handles wraparound: extra 1 with offset 1 gives 65535.
        for (short offset = 1; offset <= 8; ++offset) {
            if ((ctrlHeader.type & (1 << (offset - 1))) != 0) {
                ackSeq((short) ((ctrlHeader.extra - offset * 2 + (1 << 16)) & 0xFFFF), -1);
            }
        }
        return latency;
    }

    /**
     * Frames are keyed by the boxed short sessionId, so a Short lookup matches. Latency is
     * measured only for positive tsUpper and a stored timestamp above it. A found frame gets
     * keyFrame set, which flushSent and find treat as acknowledged. flushSent runs even when the
     * sequence is unknown.
     */
    private int ackSeq(Short ackSeq, int tsUpper) {

        if (ackSeq == null) {
            return -1;
        }

        int latency = 0;
        synchronized (framesBySeq) {
            Sample sample = (Sample) framesBySeq.get(ackSeq);
            if (sample != null) {
                if (tsUpper > 0 && (((int) sample.timestamp - tsUpper) > 0)) {
                    latency = (int) (SystemClock.uptimeMillis() - sample.timestamp);
                }
                sample.keyFrame = true;
            }
        }

        flushSent();
        return latency;
    }

    /**
     * release acknowledged frames from the head of the pending list,
     * then release every frame in the sent list
     */
    private void flushSent() {

        // Only the head is examined on each round. One unacknowledged frame at the front therefore
        // holds back every acknowledged frame behind it.
        for (;;) {
            Sample sample = null;
            synchronized (pendingFrames) {
                if (pendingFrames.isEmpty()) {
                    break;
                }
                sample = (Sample) pendingFrames.peek();

                // stop at the first unsent type-0 frame or unacknowledged frame of a non-zero type
                if (sample.frame.getType() == 0) {
                    break;
                }
                if (sample.frame.getType() != 0) {
                    if (!sample.keyFrame) {
                        break;
                    }

                    synchronized (framesBySeq) {
                        // Removing the entry under the nested lock means a late acknowledgement
                        // for this sequence finds nothing.
                        framesBySeq.remove(sample.frame.sessionId);
                    }
                }

                pendingFrames.removeFirst();
            }

            // release outside the lock
            releaseFrame(sample);
        }

        // sentFrames holds type-0 frames that find has already returned. Copying and clearing it
        // under the lock lets the callbacks run without holding that lock.
        LinkedList done;
        synchronized (pendingFrames) {
            done = new LinkedList(sentFrames);
            sentFrames.clear();
        }
        for (Object obj : done) {
            releaseFrame((Sample) obj);
        }
    }

    private void releaseFrame(Sample sample) {
        if (sample != null) {
            if (sample.frame.resent) {
                inFlightCount.decrementAndGet();
                Logger.debug("yy-send", "frame senddone count=" + inFlightCount.intValue());
            }
            if (sender != null) {
                sender.onFrameSend(sample.frame);
            }
        }
    }

    @Override
    public final Sample find(long currentTime) {
        // flush merged/senddone frames
        flushSent();

        // Pending frames are scanned in order, and the first one at level 0 wins. Otherwise the
        // first unacknowledged frame whose timestamp plus window size (plus frame.length at level
        // 1) is before now is resent. For example, timestamp 1000, window 200 and length 50 at
        // level 1 make it due after 1250. If nothing qualifies, null is returned.
        Sample result = null;
        long ts = SystemClock.uptimeMillis();
        synchronized (pendingFrames) {
            for (Object obj : pendingFrames) {
                Sample sample = (Sample) obj;
                if (sample.level == 0) {
                    // move sent type-0 frame to the sent list
                    if (sample.frame.getType() == 0) {
                        // The loop breaks right after this removal, so the for-each iterator never
                        // advances past the change.
                        pendingFrames.remove(sample);
                        sentFrames.add(sample);
                    }
                    sample.duration = ts;
                    result = sample;
                    break;
                }
                if (!sample.keyFrame) {
                    int addDelay = 0;
                    if (sample.level == 1) {
                        addDelay = sample.frame.length;
                    }
                    if (sample.timestamp + limitSource.getWindowSize() + addDelay < ts) {
                        Logger.debug("yy-send", "resend seq " + (sample.frame.sessionId & 0xFFFFL) +
                                     " addDelay delay " + addDelay + " frame type " + (int) sample.frame.getType());
                        sample.duration = ts;
                        result = sample;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public final int count() {
        // The number of frames update has given up on.
        return droppedCount;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void setLimit(int countLimit) {
        frameCountLimit = countLimit;
        Logger.debug("yy-send", "setFrameCountLimit =" + countLimit);
    }

    @Override
    public final int size() {
        // frames may be sent only once p2p is ready
        int allowFrame = 0;
        if (VideoMonitor.flagSet) {
            allowFrame = frameCountLimit - this.inFlightCount.intValue();
        } else {
            Logger.debug("yy-biz", "[SendWindow.java]:p2p not ready");
        }
        return allowFrame;
    }

    @Override
    public final void addFrame(ProtoPacket frame) {
        Sample sample = new Sample();
        sample.frame = frame;
        // The enqueue time goes into bytes. timestamp is set only by update, and find uses it for
        // resend timing.
        sample.bytes = SystemClock.uptimeMillis();

        // Type-0 frames are never indexed, so they cannot be acknowledged. They leave through
        // sentFrames once find has returned them.
        if (frame.getType() != 0) {
            synchronized (framesBySeq) {
                framesBySeq.put(frame.sessionId, sample);
            }
        }

        synchronized (pendingFrames) {
            pendingFrames.add(sample);
        }

        if (frame.resent) {
            inFlightCount.incrementAndGet();
            Logger.debug("yy-send", "addNewFrame to sendWindow count=" + inFlightCount.intValue());
        }
    }

    @Override
    public final void update(Sample sample, long duration) {
        // Below level 3, the level rises by one and timestamp records duration for find's resend
        // check. At level 3 the frame is counted as dropped and the frames around it are
        // discarded.
        if (sample.level < 3) {
            sample.level++;
            sample.timestamp = duration;
        } else {
            Logger.debug("yy-send", "saveResend: exceed send limit: seq=" + (sample.frame.sessionId & 0xFFFFL));
            droppedCount++;
            removeUntilIFrame(sample.frame.sessionId);
        }
    }

    /**
     * Finds two indexes around the target. lastIPair is the last type-1 frame with resent set
     * before it, or -1. toEnc is the first type-1 frame with sent set after it, or the list size.
     * Everything strictly between them is removed, the target included. For [A type1 resent, B, C
     * target, D, E type1 sent], the indexes are 0 and 4, so B, C and D are removed and removeCount
     * is 3.
     */
    private void removeUntilIFrame(short sessionId) {
        int toSeq = -1;
        int toEnc = -1;
        int lastIPair = -1;
        int removeCount = 0;
        synchronized (pendingFrames) {
            // locate the frame and the last acknowledged type-1 frame before it
            int i = 0;
            for (; i < pendingFrames.size(); ++i) {
                Sample s = (Sample) pendingFrames.get(i);
                if (s.frame.sessionId == sessionId) {
                    toSeq = i;
                    break;
                }
                if (s.frame.getType() == 1 && s.frame.resent) {
                    if (lastIPair < i) {
                        lastIPair = i;
                    }
                }
            }

            if (toSeq < 0) {
                Logger.debug("yy-send", "removeUntilIFrame not found: seq=" + (sessionId & 0xFFFFL));
                // Returning here also skips flushSent and the final log.
                return;
            }
            // first sent type-1 frame after it
            toEnc = pendingFrames.size();
            int j = pendingFrames.size() - 1;
            for (; j > toSeq; --j) {
                Sample s = (Sample) pendingFrames.get(j);
                if (s.frame.getType() == 1 && s.frame.sent) {
                    if (toEnc > j) {
                        toEnc = j;
                    }
                }
            }

            // remove the frames between the two
            lastIPair = lastIPair + 1;
            toEnc = toEnc - lastIPair;
            removeCount = 0;
            while (pendingFrames.size() > lastIPair && removeCount < toEnc) {
                Sample frame = (Sample) pendingFrames.remove(lastIPair);
                if (frame.frame.getType() != 0) {
                    synchronized (framesBySeq) {
                        framesBySeq.remove(frame.frame.sessionId);
                    }
                }
                // Unlike in flushSent, this callback runs while pendingFrames is locked.
                releaseFrame(frame);
                ++removeCount;
            }
        }

        flushSent();

        Logger.debug("yy-send", "removeUntilIFrame : seq=" + (sessionId & 0xFFFFL) + ", removeCount=" + removeCount);
    }
}
