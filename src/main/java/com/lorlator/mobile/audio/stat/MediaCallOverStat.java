/*
 * Records timing and playback figures for a call and writes them out as tagged values. The mark
 * methods take SystemClock.uptimeMillis stamps, and each end mark turns its pair into a duration.
 * updatePlayStats copies playback figures from static fields of AudioPlayer. encode writes twelve
 * fields, each as a short tag and an int, so size is fixed. Stamps stay -1 until set, and each
 * duration needs its start mark to be called before its end mark.
 */
package com.lorlator.mobile.audio.stat;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.AudioPlayer;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class MediaCallOverStat implements Payload {
    /**
     * Timestamps use -1 to mean not yet recorded.
     */
    private long callStartTime = -1;
    private long callEndTime = -1;
    private long connectStartTime = -1;
    private long connectEndTime = -1;
    private long p2pStartTime = -1;
    private int playingTime = 0;
    private int notPlayCount = 0;
    private int spanTime = 0;
    /**
     * Stays -1 until markConnectEnd runs, which sets it to 0 or more, so an unmeasured connect
     * differs from a zero-length one.
     */
    private int connectTime = -1;
    /**
     * Flags are kept as 1 or 0 ints because encode writes every field as an int.
     */
    private int isCaller = 0;
    private int isGroupChat = 0;
    private int readKbps;
    private int writeKbps;
    private int avgPlayTime = 0;
    private int p2pSpanTime = 0;
    private int p2pSwitchTimes = 0;
    private int playMinBufferSize = 0;

    public MediaCallOverStat(boolean isCaller, boolean isGroup) {
        this.isCaller = (isCaller ? 1 : 0);
        this.isGroupChat = (isGroup ? 1 : 0);
    }

    /**
     * Clears only the stamps and play figures; spanTime, connectTime, the P2P totals and both
     * rates keep their values.
     */
    public final void reset() {
        this.callStartTime = -1;
        this.callEndTime = -1;
        this.connectStartTime = -1;
        this.connectEndTime = -1;
        this.playingTime = 0;
        this.notPlayCount = 0;
    }

    public final void markCallStart() {
        this.callStartTime = SystemClock.uptimeMillis();
    }

    public final void markSpanEnd() {
        this.callEndTime = SystemClock.uptimeMillis();
        // An end stamp not later than the start gives a span of 0 instead of a negative one.
        if (this.callEndTime > this.callStartTime) {
            this.spanTime = (int) (this.callEndTime - this.callStartTime);
        } else {
            this.spanTime = 0;
        }
    }

    public final void markP2pSwitch() {
        this.p2pStartTime = SystemClock.uptimeMillis();
        // Each call counts one switch; a second switch before endP2pSpan restarts the timer, so
        // only the time since the latest switch is added.
        this.p2pSwitchTimes++;
    }

    public final void endP2pSpan() {
        // Guarded so that a call with no open span, or a repeated call, adds nothing.
        if (this.p2pStartTime > 0) {
            this.p2pSpanTime += (int) (SystemClock.uptimeMillis() - this.p2pStartTime);
            this.p2pStartTime = -1;
        }
    }

    public final void updatePlayStats() {
        if (AudioPlayer.playStartTime > 0) {
            // Elapsed time since playback started, clamped to 0.
            this.playingTime = (int) (SystemClock.uptimeMillis() - AudioPlayer.playStartTime);
            if (this.playingTime < 0) {
                this.playingTime = 0;
            }
        } else {
            this.playingTime = 0;
        }
        this.notPlayCount = AudioPlayer.notPlayCount;
        if (this.notPlayCount != 0) {
            // Average playing time per not-play count: 60000 ms over 4 gives 15000; a count of 0
            // keeps the whole playing time.
            this.avgPlayTime = this.playingTime / this.notPlayCount;
        } else {
            this.avgPlayTime = this.playingTime;
        }
        this.playMinBufferSize = AudioPlayer.playMinBufferSize;
    }

    public final void markConnectStart() {
        this.connectStartTime = SystemClock.uptimeMillis();
    }

    public final void markConnectEnd() {
        this.connectEndTime = SystemClock.uptimeMillis();
        // Same guard as markSpanEnd, giving 0 instead of a negative duration.
        if (this.connectEndTime > this.connectStartTime) {
            this.connectTime = (int) (this.connectEndTime - this.connectStartTime);
        } else {
            this.connectTime = 0;
        }
        Logger.info("yy-statistics", "connect called success now,use=" + this.connectTime + " ms");
    }

    public final int getConnectTime() {
        return this.connectTime;
    }

    public final int getSpanTime() {
        return this.spanTime;
    }

    public final int getPlayingTime() {
        return this.playingTime;
    }

    public final int getNotPlayCount() {
        return this.notPlayCount;
    }

    public final int getAvgPlayTime() {
        return this.avgPlayTime;
    }

    public final void setReadKbps(int kbps) {
        this.readKbps = kbps;
    }

    public final void setWriteKbps(int kbps) {
        this.writeKbps = kbps;
    }

    @Override
    public final int size() {
        // 12 fields at 6 bytes each.
        return 72;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buffer) {
        // Tags are written in this fixed order, with playing time (41) before the not-play count
        // (40).
        buffer.putShort((short) 135);
        buffer.putInt(this.isCaller);
        buffer.putShort((short) 136);
        buffer.putInt(this.isGroupChat);
        buffer.putShort((short) 65);
        buffer.putInt(this.spanTime);
        buffer.putShort((short) 66);
        buffer.putInt(this.connectTime);
        buffer.putShort((short) 102);
        buffer.putInt(this.readKbps);
        buffer.putShort((short) 103);
        buffer.putInt(this.writeKbps);
        buffer.putShort((short) 41);
        buffer.putInt(this.playingTime);
        buffer.putShort((short) 40);
        buffer.putInt(this.notPlayCount);
        buffer.putShort((short) 106);
        buffer.putInt(this.avgPlayTime);
        buffer.putShort((short) 95);
        // Holds only closed spans; time in an open span is not counted until endP2pSpan runs.
        buffer.putInt(this.p2pSpanTime);
        buffer.putShort((short) 161);
        buffer.putInt(this.playMinBufferSize);
        buffer.putShort((short) 162);
        buffer.putInt(this.p2pSwitchTimes);
        return buffer;
    }

    @Override
    public final String toString() {
        return "[MediaCallOverStat] mIsCaller=" + this.isCaller + ", mIsGroupChat=" + this.isGroupChat + ", mSpanTime=" + this.spanTime + ", mConnectTime=" + this.connectTime + ", mReadKbps=" + this.readKbps + ", mWriteKbps=" + this.writeKbps + ", mPlayingTime=" + this.playingTime + ", mNotPlayCount=" + this.notPlayCount + ", mAvgPlayTime=" + this.avgPlayTime + ", mP2pSpanTime=" + this.p2pSpanTime + ", mPlayMinBufferSize=" + this.playMinBufferSize + ", mAudioP2pSwitchTimes=" + this.p2pSwitchTimes;
    }
}
