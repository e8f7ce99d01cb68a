/*
 * Runs the playback loop on its own thread. It drains FrameInfo entries from the frame queue into
 * a local pending list, decodes the oldest entry, hands its payload back through the drop
 * listener, then sleeps for the wait that entry carries. Counters for played, lost and skipped
 * frames, decode time and lateness are changed only on this thread and read through getStats and
 * computeAverageJitter. release and stopPlayback notify the same lock to end the sleep early, and
 * stopPlayback also sets the flag the loop checks before each round.
 */
package com.lorlator.mobile.video.engine;

import android.os.SystemClock;

import com.lorlator.mobile.support.DumpWriter;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoDecoderApi;
import com.lorlator.mobile.video.jitter.FrameDropListener;
import com.lorlator.mobile.video.jitter.FrameInfo;
import com.lorlator.mobile.video.jitter.FrameQueue;
import com.lorlator.mobile.video.jitter.Releasable;
import com.lorlator.mobile.video.jitter.VideoJitterBuffer;
import com.lorlator.mobile.video.stat.PlayStat;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public final class PlayThread extends Thread implements Releasable {
    private Object lock;
    public volatile boolean stopped;
    private int lastSeq;
    private int playedCount;
    private int lossCount;
    private int skippedCount;
    private final VideoJitterBuffer frameSource;
    private final FrameQueue frameQueue;
    private VideoDecoderApi decoder;
    private final FrameDropListener sink;
    private DumpWriter dumper;
    private long decodeTimeTotal;
    private int earliestTimestamp;
    private int earliestLocalTime;
    /**
     * Sum and count of lateness samples since the last computeAverageJitter call.
     */
    private int jitterSum;
    private int jitterCount;
    private LinkedList pendingFrames;
    private LinkedList cachedFrames;
    private int averageWait;

    public PlayThread(int uid, VideoJitterBuffer source, FrameQueue queue, VideoDecoderApi decoder, FrameDropListener sink) {
        // The uid is masked to its unsigned value, so uid -1 gives the name
        // VideoPlayThread[4294967295].
        super(new StringBuilder("VideoPlayThread[").append(((long) uid) & 4294967295L).append("]").toString());
        this.lock = new Object();
        this.stopped = false;
        this.lastSeq = -1;
        this.playedCount = 0;
        this.lossCount = 0;
        this.skippedCount = 0;
        this.dumper = null;
        this.decodeTimeTotal = 0;
        this.earliestTimestamp = -1;
        this.earliestLocalTime = -1;
        this.jitterSum = 0;
        this.jitterCount = 0;
        this.averageWait = 0;
        this.frameSource = source;
        this.frameQueue = queue;
        this.decoder = decoder;
        this.sink = sink;
        this.pendingFrames = new LinkedList();
        this.cachedFrames = new LinkedList();
        this.dumper = new DumpWriter();
    }

    /**
     * Returns the mean lateness since the previous call and starts a new interval, so each call
     * consumes the samples; with none it returns 0. Example: a sum of 90 over 3 samples gives 30.
     */
    public final int computeAverageJitter() {
        averageWait = jitterCount == 0 ? 0 : jitterSum / jitterCount;
        jitterSum = 0;
        jitterCount = 0;
        return averageWait;
    }

    public static void prepare() {
    }

    @Override
    public final void run() {
        // 10 is the Android background thread priority.
        android.os.Process.setThreadPriority(10);
        while (true) {
            if (stopped) {
                break;
            }
            FrameInfo info;
            // Keeps pulling while entries arrive with a frame and zero wait, so a burst with no
            // delay is gathered before anything plays; an entry with a wait, or one without a
            // frame, ends the gathering.
            do {
                info = frameQueue.getFrameInfo();
                if (info.frame != null) {
                    if (info.frame.type == (byte) 1) {
                        // an I frame makes the cached frames obsolete
                        for (FrameInfo cached : (LinkedList<FrameInfo>) pendingFrames) {
                            // Each discarded frame adds to the discard total in getStats, and its
                            // payload goes back through the sink.
                            if (cached.frame != null && sink != null) {
                                skippedCount++;
                                Logger.debug("yy-player", "recv IFrame, skip cached data frame seq = " + cached.frame.seq);
                                sink.onFrameDropped(cached.frame);
                            }
                        }
                        pendingFrames.clear();
                    }
                    Logger.debug("yy-player", "recv frame, put to cache data wait = " + info.base + ",stat = " + info.slope + ",frame type = " + info.frame.type + ",frame seq = " + info.frame.seq + ",timestamp = " + info.frame.pts);
                } else {
                    Logger.debug("yy-player", "recv null frame, wait = " + info.base + ",stat = " + info.slope);
                }
                // A frameless entry is kept only when nothing is pending, so the poll below always
                // gets a non-null entry.
                if (info.frame == null && !pendingFrames.isEmpty()) {
                    break;
                }
                pendingFrames.add(info);
            } while (!(info.frame == null || info.base != 0));
            FrameInfo next = (FrameInfo) pendingFrames.poll();
            // Entries without a frame, or not complete, are not decoded, but a frame's payload is
            // still handed back below.
            if (next.frame == null || !next.complete) {
                if (next.frame != null) {
                    Logger.debug("yy-player", "do not play seq:" + next.frame.seq);
                }
            } else {
                // Gaps in seq count as losses once lastSeq is set: after seq 10, receiving 13 adds
                // 2.
                if (!(next.frame.seq == lastSeq + 1 || lastSeq == -1)) {
                    lossCount += (next.frame.seq - lastSeq) - 1;
                }
                // lastSeq only starts tracking at the first frame of type 1, so loss counting
                // stays off until then.
                if (lastSeq != -1 || next.frame.type == 1) {
                    lastSeq = next.frame.seq;
                } else {
                    Logger.debug("yy-player", "skip frame before the first I frame");
                }
                ByteBuffer byteBuffer = next.frame.payload;
                int position = byteBuffer.position();
                // Holds the byte count from position to limit, which is the length given to the
                // dumper and the decoder.
                int limit = byteBuffer.limit() - position;
                playedCount++;
                synchronized (dumper) {
                    if (dumper != null && dumper.isEnabled()) {
                        dumper.write(next.frame.payload, position, limit, next.frame.type, next.frame.seq, next.frame.pts);
                    }
                }
                long uptimeMillis = SystemClock.uptimeMillis();
                decoder.decodeFrame(next.frame.type, next.frame.seq, next.frame.payload, position, limit, next.frame.pts, true);
                uptimeMillis = SystemClock.uptimeMillis() - uptimeMillis;
                decodeTimeTotal += uptimeMillis;
                Logger.debug("yy-player", "play seq:" + next.frame.seq + ",decodeCost=" + uptimeMillis);
                // Lateness is uptime elapsed since the reference frame minus pts elapsed: if pts
                // advanced 100 while 130 passed, 30 is added. If uptime is the smaller of the two,
                // this frame becomes the new reference instead.
                if (earliestTimestamp == -1) {
                    earliestTimestamp = next.frame.pts;
                    earliestLocalTime = (int) SystemClock.uptimeMillis();
                } else {
                    int i = next.frame.pts - earliestTimestamp;
                    int uptimeMillis2 = ((int) SystemClock.uptimeMillis()) - earliestLocalTime;
                    if (uptimeMillis2 < i) {
                        Logger.error("yy-stat", "reset earliest frame.");
                        earliestTimestamp = next.frame.pts;
                        earliestLocalTime = (int) SystemClock.uptimeMillis();
                    } else {
                        jitterSum = (uptimeMillis2 - i) + jitterSum;
                        jitterCount++;
                    }
                }
            }
            // Whether it played or not, the frame's payload goes back through the sink once this
            // entry is done.
            if (!(next.frame == null || sink == null)) {
                sink.onFrameDropped(next.frame);
            }
            synchronized (lock) {
                try {
                    // Sleeps for what remains of the entry's wait: a wait of 40 with 15 ms gone
                    // since timeMs gives 25, and zero or less skips the sleep.
                    int waitTime = next.base - ((int) (SystemClock.uptimeMillis() - next.timeMs));
                    Logger.verbose("yy-player", "#play data.wait=" + next.base + ",waitTime=" + waitTime + " ms...");
                    if (waitTime > 0) {
                        lock.wait((long) waitTime);
                        Logger.verbose("yy-player", "#play wait waken up.");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void configureDump(boolean enabled, String directory, String fileName) {
        if (enabled) {
            dumper.open(directory, fileName);
        } else {
            dumper.close();
        }
        dumper.setEnabled(enabled);
    }

    @Override
    public final void release() {
        synchronized (lock) {
            lock.notify();
        }
    }

    public final void stopPlayback() {
        // Disables and closes the dump writer under the same monitor the loop holds while writing,
        // then sets stopped and wakes the sleep so the loop sees the flag.
        synchronized (dumper) {
            dumper.setEnabled(false);
            dumper.close();
        }
        stopped = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    public final void setDecoder(VideoDecoderApi decoder) {
        this.decoder = decoder;
    }

    final int getLastSeq() {
        return lastSeq;
    }

    public final int getCacheSize() {
        return frameQueue.getPlayableCount();
    }

    public final PlayStat getStats() {
        int cache = frameSource.getSetCount();
        int jitter = frameQueue.getMinSeq();
        int jitterLen = frameQueue.getMaxSeq();
        int discard = frameQueue.getDroppedCount() + skippedCount;
        Logger.verbose("yy-stat", "player-stat: cache=" + cache + ",jitter=" + jitter + ",jitterLen=" + jitterLen);
        Logger.verbose("yy-stat", "mPlayFrames = " + playedCount + ",mLossFrames = " + lossCount + ",discard = " + discard + ",decodeTime=" + decodeTimeTotal);
        return new PlayStat(playedCount, lossCount, discard, cache, jitter, jitterLen, decodeTimeTotal);
    }
}
