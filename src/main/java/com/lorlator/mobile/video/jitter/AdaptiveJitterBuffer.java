/*
 * Paces decoded-frame playback from a pts-sorted queue, with a delay target that widens after loss
 * and narrows during steady play. offerFrame drops frames at or below the last played sequence and
 * queues the rest. While empty (state 0) it switches to playing (state 2) once the queued pts span
 * exceeds the scaled delay, then calls the release listener. getFrameInfo is polled repeatedly. It
 * hands out the head frame or a wait time, tracks sequence gaps and even/odd readiness to flag
 * frames as complete, and drops back to state 0 when the queue empties. Stall durations are summed
 * for getWindowSize, which averages and resets them.
 */
package com.lorlator.mobile.video.jitter;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.engine.VideoEngine;

public final class AdaptiveJitterBuffer implements FrameQueue {
    private SortedFrameQueue frameQueue;
    private long stateChangeTime;
    private int stuckCount = 0;
    private int stuckTotalMs = 0;
    private int avgStuckMs = 0;
    private long stuckStartMs;
    private long lastPlayTime;
    private int lastPlayedTs;
    private int state;
    private int lastSeq;
    private boolean evenSeqReady;
    private boolean lossDetected;
    private boolean oddSeqReady;
    private double bufferScale;
    private Releasable stateListener;
    private FrameDropListener dropListener;

    public AdaptiveJitterBuffer() {
        this.lastPlayTime = 0;
        this.lastPlayedTs = 0;
        this.lastSeq = -1;
        this.lossDetected = false;
        this.evenSeqReady = false;
        this.oddSeqReady = false;
        this.frameQueue = new SortedFrameQueue();
        this.state = 0;
        this.bufferScale = 1.0D;
    }

    @Override
    public final void setDropListener(FrameDropListener _i) {
        this.dropListener = _i;
        this.frameQueue.setDropListener(_i);
    }


    @Override
    public final void setReleaseListener(Releasable _i) {
        this.stateListener = _i;
    }


    @Override
    public final synchronized boolean offerFrame(VideoFrameHeader _fi) {
        // lastSeq is -1 until a frame has been played and after a loss or flush, and then no frame
        // counts as late.
        if (lastSeq != -1 && _fi.seq <= lastSeq) {
            Logger.warn("yy-jitter", "[jitter]drop late frame.seq=" + _fi.seq + ",last seq=" + lastSeq);
            if (dropListener != null) {
                dropListener.onFrameDropped(_fi);
            }
            return false;
        }
        int delayMs = getNetworkDelayMs();
        boolean accepted = false;
        // Buffering: the new frame is queued, and playback starts once the head-to-tail pts span
        // exceeds the scaled delay. With bufferScale 1.0 and a 300 ms network delay the floor of
        // 500 applies, so a span of 501 ms is needed.
        if (state == 0) {//empty
            accepted = frameQueue.offer(_fi);
            if (accepted) {
                VideoFrameHeader fi = frameQueue.take(false);
                if (frameQueue.peekLast().pts - fi.pts > scaleBufferDelay(delayMs)) {
                    state = 2;
                    stateChangeTime = SystemClock.uptimeMillis();
                    if (stateListener != null) {
                        stateListener.release();
                    }
                }
            }
        } else if (state == 2) {//normal
            // While playing, frames are only queued; pacing happens in getFrameInfo.
            accepted = frameQueue.offer(_fi);
        }
        return accepted;
    }


    @Override
    public final synchronized int getWindowSize() {
        // Returns the mean stall length since the previous call and clears the totals, e.g. stalls
        // of 300 and 500 ms give 400.
        avgStuckMs = stuckCount == 0 ? 0 : stuckTotalMs / stuckCount;
        stuckTotalMs = 0;
        stuckCount = 0;
        return avgStuckMs;
    }


    @Override
    public final synchronized FrameInfo getFrameInfo() {
        FrameInfo _o = new FrameInfo();
        long timeFirstFrameRecv = 0;
        int delayMs = getNetworkDelayMs();
        // Still buffering: no frame, and the caller is told to come back in 1000 ms.
        if (state == 0) {
            _o.slope = 0;
            _o.base = 1000;
        } else if (state != 2) {
            throw new IllegalStateException();
        } else {
            VideoFrameHeader pframe = frameQueue.take(false);
            // The queue ran dry, so fall back to buffering; offerFrame must rebuild the pts span
            // before play resumes.
            if (pframe == null) {
                _o.frame = null;
                _o.base = 1000;
                state = 0;
                Logger.debug("yy-jitter", "[poll]switch to empty state.");
            } else {
                // A jump of more than 2, or of exactly 2 onto an unparsed frame, clears both
                // parity flags. A jump of exactly 2 onto a parsed frame clears only that frame's
                // parity, e.g. lastSeq 10 to seq 12 clears evenSeqReady.
                if (pframe.seq > lastSeq + 2 || (pframe.seq == lastSeq + 2 && !pframe.parsed)) {
                    oddSeqReady = false;
                    evenSeqReady = false;
                } else if (pframe.seq == lastSeq + 2 && pframe.parsed) {
                    if (pframe.seq % 2 == 1) {
                        oddSeqReady = false;
                    } else {
                        evenSeqReady = false;
                    }
                }
                // A type-1 frame ends a loss episode and marks both parities ready again. If both
                // flags had been cleared, the time since stuckStartMs counts as one stall.
                if (pframe.type == 1) {
                    if (lossDetected && !evenSeqReady && !oddSeqReady) {
                        long now = SystemClock.uptimeMillis();
                        Logger.debug("yy-jitter", "[pull]got first i-frame after loss! seq=" + pframe.seq
                                + " jitter_len=" + frameQueue.size());
                        long stuckMs = now - stuckStartMs;
                        Logger.verbose("yy-jitter", "[pull]stuck ms:" + stuckMs);
                        stuckTotalMs += stuckMs;
                        stuckCount++;
                    }
                    lossDetected = false;
                    evenSeqReady = true;
                    oddSeqReady = true;
                } else if (!lossDetected && pframe.type != 1 && pframe.seq != lastSeq + 1 && lastSeq != -1) {
                    Logger.warn("yy-jitter", "[pull]frame discrete:" + lastSeq + "->" + pframe.seq
                            + ", jitter_len=" + frameQueue.size());
                    lossDetected = true;
                    if (pframe.seq > lastSeq + 2 || !pframe.parsed) {
                        oddSeqReady = false;
                        evenSeqReady = false;
                    } else if (pframe.seq % 2 == 1) {
                        oddSeqReady = false;
                    } else {
                        evenSeqReady = false;
                    }
                    if (pframe.seq > lastSeq + 2 || !pframe.parsed) {
                        oddSeqReady = false;
                        evenSeqReady = false;
                    } else if (pframe.seq % 2 == 1) {
                        oddSeqReady = false;
                    } else {
                        evenSeqReady = false;
                    }
                    stuckStartMs = timeFirstFrameRecv = SystemClock.uptimeMillis();
                    lastSeq = -1;
                    stateChangeTime = timeFirstFrameRecv;
                    bufferScale += 0.5;
                    if (bufferScale > 4) {
                        bufferScale = 4;
                    }
                    Logger.debug("yy-jitter", "##increase buffer to " + bufferScale);
                }
                long timeNow = SystemClock.uptimeMillis();
                boolean useFullSpeed = false;
                VideoFrameHeader tailFrame = frameQueue.peekLast();
                // If more than the scaled delay is queued behind this frame, play at full speed to
                // drain the backlog.
                if (tailFrame != null) {
                    int durationMs = tailFrame.pts - pframe.pts;
                    int scaledBuffer = scaleBufferDelay(delayMs);
                    Logger.debug("yy-jitter", "duration=" + durationMs + ",bufdelay=" + scaledBuffer);
                    if (durationMs > scaledBuffer) {
                        useFullSpeed = true;
                    }
                }
                // Wait equals the pts gap since the last played frame minus the real time elapsed.
                // Last pts 1000, this pts 1040 and 20 ms elapsed give 20, so no frame is returned
                // and the caller retries in 20 ms.
                int waitMs = (int) (pframe.pts - lastPlayedTs - (timeNow - lastPlayTime));
                if (!useFullSpeed && waitMs > 10 && lastSeq != -1) {
                    _o.slope = 2;
                    _o.frame = null;
                    _o.base = waitMs;
                } else {
                    _o.slope = 2;
                    _o.frame = frameQueue.take(true);
                    _o.base = 50;
                    // A frame is complete when there is no loss. During a loss it is also complete
                    // if it is parsed and the opposite parity is still ready, e.g. an odd seq with
                    // evenSeqReady.
                    _o.complete = !lossDetected;
                    if (lossDetected && pframe.parsed && ((pframe.seq % 2 == 1 && evenSeqReady) || (pframe.seq % 2 == 0 && oddSeqReady))) {
                        _o.complete = true;
                    }
                    if (useFullSpeed) {
                        _o.base = 0;
                    }
                    Logger.verbose("yy-jitter", "normal played: " + pframe.seq + ",wait=" + _o.base);
                    lastPlayTime = SystemClock.uptimeMillis();
                    lastPlayedTs = pframe.pts;
                    lastSeq = pframe.seq;
                    // After 10 s of play with no loss or restart, bufferScale shrinks by 0.25,
                    // never below 1.
                    if (lastPlayTime - stateChangeTime > 10000) {
                        bufferScale -= 0.25;
                        if (bufferScale < 1) {
                            bufferScale = 1;
                        }
                        stateChangeTime = lastPlayTime;
                        Logger.debug("yy-jitter", "##decrease buffer to " + bufferScale);
                    }
                }
            }
        }
        return _o;
    }

    /**
     * Starts from the receive buffer's window size. When the engine is not active, this is doubled
     * if the last delay is not positive, otherwise the last delay is added: window 200 gives 400,
     * or 350 with a last delay of 150.
     */
    private static int getNetworkDelayMs() {
        int extraDelay = VideoEngine.getController().getRecvBuffer().getLastDelay();
        int res = VideoEngine.getController().getRecvBuffer().getWindowSize();
        if (!VideoEngine.isActive()) {
            if (extraDelay <= 0) {
                res *= 2;
            } else {
                res += extraDelay;
            }
        }
        return res;
    }

    /**
     * Scales the delay and clamps it to 500..5000 ms; 1.5 times 400 gives 600.
     */
    private int scaleBufferDelay(int delayMs) {
        int bufdelay = (int) (bufferScale * delayMs);
        if (bufdelay < 500) {
            bufdelay = 500;
        } else if (bufdelay > 5000) {
            bufdelay = 5000;
        }
        return bufdelay;
    }


    @Override
    public final void flush() {
        lastSeq = -1;
    }


    @Override
    public final int getPlayableCount() {
        return lastSeq;
    }


    @Override
    public final synchronized int getMinSeq() {
        return frameQueue.size();
    }


    @Override
    public final synchronized int getMaxSeq() {
        // Returns the pts span from head to tail, or 0 with fewer than two frames.
        if (frameQueue.size() > 1) {
            return frameQueue.peekLast().pts - frameQueue.take(false).pts;
        }
        return 0;
    }


    @Override
    public final int getDroppedCount() {
        return 0;
    }
}
