/*
 * Paces playback from a JitterWindow by adjusting each frame's wait with a play ratio, and skips
 * frames when the buffer runs long or a frame is overdue. offerFrame passes frames to the window
 * and reports refusals to the drop listener. While empty (state 0) it starts playing (state 2)
 * once the buffered count reaches half the scaled delay, skips leading frames that should not be
 * shown, and calls the release listener. getFrameInfo is polled repeatedly. It decides whether to
 * skip, stall or play, returns a wait capped at 30 ms, and grows or shrinks bufferScale. Stall
 * time feeds getWindowSize, and dropped counts combine window skips with local skips.
 */
package com.lorlator.mobile.video.jitter;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.engine.VideoEngine;

public final class SkippingJitterBuffer implements FrameQueue {
    private JitterWindow frameQueue;
    private long lastTickMs;
    private int stuckCount = 0;
    private int stuckTotalMs = 0;
    private int avgStuckMs = 0;
    private long stallStartMs;
    private int skippedFrames;
    private int state;
    private int lastSeq;
    private double bufferScale;
    private Releasable stateListener;
    private FrameDropListener dropListener;
    private int lastBufferMs;

    public SkippingJitterBuffer() {
        this.stallStartMs = -1L;
        this.lastBufferMs = 0;
        this.lastSeq = -1;
        this.skippedFrames = 0;
        this.frameQueue = new JitterWindow();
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
        if (!frameQueue.offer(_fi)) {
            if (dropListener != null) {
                dropListener.onFrameDropped(_fi);
            }
            return false;
        }
        if (state == 0) {//empty
            // Entering play: the start time for the 10 s shrink timer is set here together with
            // the leading skip.
            if (hasEnoughFrames(frameQueue.getBufferedCount(), scaleBufferDelay(getNetworkDelayMs()))) {
                state = 2;
                skipNotPlayFrames();
                lastTickMs = SystemClock.uptimeMillis();
                if (stateListener != null) {
                    stateListener.release();
                }
            }
        }
        return true;
    }

    /**
     * Advances past frames until it reaches a state-1 frame, or a state-2 frame that comes before
     * any state-3 frame. State-3 frames, anything after one, and states other than 1 to 3 are
     * skipped and counted.
     */
    private void skipNotPlayFrames() {
        boolean goodFrame = false;
        do {
            FrameResult fi = frameQueue.nextFrame();
            if (fi == null) {
                Logger.error("yy-newjitter", "skipNotPlayFrames error!!! frame array is empty!!");
                break;
            }
            switch (fi.state) {
            case 3:
                goodFrame = true;
                break;
            case 2:
                if (!goodFrame) {
                    return;
                }
                break;
            case 1:
                return;
            }
            frameQueue.next2(true);
            ++skippedFrames;
        } while (true);
    }


    @Override
    public final synchronized int getWindowSize() {
        // Mean stall length since the last call, then reset.
        avgStuckMs = stuckCount == 0 ? 0 : stuckTotalMs / stuckCount;
        stuckTotalMs = 0;
        stuckCount = 0;
        return avgStuckMs;
    }

    /**
     * Ratio in tenths of a frame interval: bufferdelay*10/cnt clamped to 5..20, or 20 when nothing
     * is buffered. With bufferdelay 600, cnt 600 gives 10 (normal pace), 1200 gives 5 (twice as
     * fast) and 200 gives 20.
     */
    private static int calcPlayRatio(int bufferdelay, int cnt) {
        int heval = 20;
        int ltval = 5;
        int ret = 20;
        if (cnt != 0) {
            ret = bufferdelay * 10 / cnt;
            if (ret > heval) {
                ret = heval;
            } else if (ret < ltval) {
                ret = ltval;
            }
        }
        return ret;
    }

    /**
     * True when the count reaches half the buffer delay, e.g. 150 for a delay of 300.
     */
    private static boolean hasEnoughFrames(int windowcnt, int bufferdelay) {
        int hval = 5;
        int lval = 10;
        return windowcnt >= bufferdelay * hval / lval;
    }


    @Override
    public final synchronized FrameInfo getFrameInfo() {
        FrameInfo _o = new FrameInfo();
        long timeNow = SystemClock.uptimeMillis();
        _o.timeMs = timeNow;
        int delayMs = getNetworkDelayMs();
        int bufdelay = scaleBufferDelay(delayMs);
        if (state == 0) {
            _o.slope = 0;
            _o.base = 1000;
        } else if (state != 2) {
            throw new IllegalStateException();
        } else {
            FrameResult fi = frameQueue.next2(false);
            int cnt = frameQueue.getBufferedCount();
            int ratio = calcPlayRatio(bufdelay, cnt);
            boolean skipped = false;
            // At the minimum ratio the buffer is well over target, so trimBuffer may drop frames.
            if (ratio == 5 && frameQueue.trimBuffer(bufdelay, cnt)) {
                skipped = true;
            }
            // Skips the head once it is overdue, e.g. interval 40 and ratio 10 mean 40 ms since
            // its time. A head that has a frame and is in state 1 is never skipped this way.
            if (!skipped && fi != null && (int)(timeNow - fi.time) >= fi.interval * ratio / 10 && (fi.frame == null || fi.state != 1)) {
                frameQueue.next2(true);
                skipped = true;
            }
            if (skipped) {
                fi = frameQueue.next2(false);
                cnt = frameQueue.getBufferedCount();
                ratio = calcPlayRatio(bufdelay, cnt);
            }
            boolean stuck = false;
            // A stall happens when no frame is available, or when the head is state 3 and too
            // little is buffered.
            if (fi == null) {
                stuck = true;
            } else if (fi.state == 3) {
                if (!hasEnoughFrames(cnt, bufdelay)) {
                    stuck = true;
                } else {
                    skipNotPlayFrames();
                    fi = frameQueue.next2(false);
                    cnt = frameQueue.getBufferedCount();
                    ratio = calcPlayRatio(bufdelay, cnt);
                }
            }
            if (stuck) {
                // A stall grows bufferScale by 0.5 up to 4, returns to buffering and starts the
                // stall clock.
                bufferScale += 0.5;
                if (bufferScale > 4) {
                    bufferScale = 4;
                }
                _o.frame = null;
                _o.base = 1000;
                state = 0;
                lastTickMs = stallStartMs = SystemClock.uptimeMillis();
                lastBufferMs = cnt * ratio / 10;
            } else {
                int waitms;
                // stallStartMs is -1 when no stall is open; a real value means the stall just
                // ended and is counted once.
                if (stallStartMs != -1L) {
                    stuckTotalMs += timeNow - stallStartMs;
                    ++stuckCount;
                    stallStartMs = -1L;
                }
                lastSeq = fi.lastSeq;
                int deltams = (int)(timeNow - fi.time);
                // Wait is the paced interval minus the time already elapsed, capped at 30 ms;
                // interval 40, ratio 10 and 25 ms elapsed give 15. Once a frame is late the wait
                // can be negative.
                waitms = fi.interval * ratio / 10 - deltams;
                _o.base = waitms > 30 ? 30 : waitms;
                _o.frame = fi.frame;
                _o.complete = false;
                if (fi.state == 1) {
                    _o.complete = true;
                }
                // After 10 s without a stall, bufferScale drops by 0.25, down to 0;
                // scaleBufferDelay then still returns at least 300.
                if (timeNow - lastTickMs > 10000) {
                    bufferScale -= 0.25;
                    if (bufferScale < 0) {
                        bufferScale = 0;
                    }
                    lastTickMs = timeNow;
                }
                // Estimated buffered milliseconds, e.g. cnt 600 at ratio 10 gives 600; getMaxSeq
                // returns it.
                lastBufferMs = cnt * ratio / 10;
            }
        }
        return _o;
    }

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
     * Scales the delay and clamps it to 300..3000 ms.
     */
    private int scaleBufferDelay(int delayMs) {
        int ltval = 300;
        int utval = 3000;
        int bufdelay = (int) (bufferScale * delayMs);
        if (bufdelay < ltval) {
            bufdelay = ltval;
        } else if (bufdelay > utval) {
            bufdelay = utval;
        }
        return bufdelay;
    }


    @Override
    public final synchronized int getMinSeq() {
        return frameQueue.getRemaining();
    }


    @Override
    public final int getPlayableCount() {
        return lastSeq;
    }


    @Override
    public final void flush() {
        lastSeq = -1;
    }


    @Override
    public final int getMaxSeq() {
        return lastBufferMs;
    }


    @Override
    public final int getDroppedCount() {
        // Frames skipped inside the window plus those skipped by skipNotPlayFrames.
        return frameQueue.getSkipCount() + skippedFrames;
    }
}
