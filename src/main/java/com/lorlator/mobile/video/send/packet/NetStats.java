/*
 * Holds sixteen network and playback figures that serve both as a stat payload and as a cache
 * entry. As a payload it encodes every field as a 4-byte value. As a cache listener one instance
 * can act as a running sum: onAdd adds a sample's fields into an accumulator, onEvict takes them
 * back out, onFull divides the totals by a count into a separate result object, and onClear zeroes
 * everything.
 */
package com.lorlator.mobile.video.send.packet;

import com.lorlator.mobile.video.packet.Payload;
import com.lorlator.mobile.video.stat.CacheListener;

import java.nio.ByteBuffer;

/**
 * 存放网络状况信息
 */
public final class NetStats implements Payload, CacheListener {
    public float captureRate;
    public float playRate;
    public int codeRate;
    public int iFrameVal;
    public float playPktLoss;
    public float playFrameLoss;
    public float linkPktLoss;
    public float upResend;
    public float downResend;
    public float audioResend;
    public int rto;
    public int playPktCodeRate;
    public int sendPktCodeRate;
    public int recvPktCodeRate;
    public int sendWindowSize;
    public int avgDecodeTime;

    /**
     * 清空统计信息
     */
    @Override
    public final void onClear() {
        this.captureRate = 0;
        this.playRate = 0;
        this.codeRate = 0;
        this.iFrameVal = 0;
        this.playPktLoss = 0;
        this.playFrameLoss = 0;
        this.linkPktLoss = 0;
        this.upResend = 0;
        this.downResend = 0;
        this.audioResend = 0;
        this.rto = 0;
        this.playPktCodeRate = 0;
        this.sendPktCodeRate = 0;
        this.recvPktCodeRate = 0;
        this.sendWindowSize = 0;
        this.avgDecodeTime = 0;
    }

    /**
     * 求平均值，写入dest
     *
     * @param count 总个数
     * @param dest  结果对象
     */
    @Override
    public final void onFull(int count, Object dest) {
        // count must not be zero, or the int fields throw ArithmeticException. Int fields truncate
        // while float fields keep the fraction: a codeRate total of 1000 over 3 samples gives 333,
        // while a playRate total of 1000 gives about 333.33.
        NetStats stats = (NetStats) dest;
        stats.captureRate = this.captureRate / count;
        stats.playRate = this.playRate / count;
        stats.codeRate = this.codeRate / count;
        stats.iFrameVal = this.iFrameVal / count;
        stats.playPktLoss = this.playPktLoss / count;
        stats.playFrameLoss = this.playFrameLoss / count;
        stats.linkPktLoss = this.linkPktLoss / count;
        stats.upResend = this.upResend / count;
        stats.downResend = this.downResend / count;
        stats.audioResend = this.audioResend / count;
        stats.rto = this.rto / count;
        stats.playPktCodeRate = this.playPktCodeRate / count;
        stats.sendPktCodeRate = this.sendPktCodeRate / count;
        stats.recvPktCodeRate = this.recvPktCodeRate / count;
        stats.sendWindowSize = this.sendWindowSize / count;
        stats.avgDecodeTime = this.avgDecodeTime / count;
    }

    /**
     * 从obj中减去本对象的值
     */
    @Override
    public final void onEvict(Object obj) {
        // Reverses onAdd for the same sample: after adding codeRate 300 and 500 and evicting the
        // 300 sample, the accumulator holds 500. Float sums use float arithmetic, so they can
        // differ from a fresh sum by rounding.
        NetStats stats = (NetStats) obj;

        stats.captureRate -= this.captureRate;
        stats.playRate -= this.playRate;
        stats.codeRate -= this.codeRate;
        stats.iFrameVal -= this.iFrameVal;
        stats.playPktLoss -= this.playPktLoss;
        stats.playFrameLoss -= this.playFrameLoss;
        stats.linkPktLoss -= this.linkPktLoss;
        stats.upResend -= this.upResend;
        stats.downResend -= this.downResend;
        stats.audioResend -= this.audioResend;
        stats.rto -= this.rto;
        stats.playPktCodeRate -= this.playPktCodeRate;
        stats.sendPktCodeRate -= this.sendPktCodeRate;
        stats.recvPktCodeRate -= this.recvPktCodeRate;
        stats.sendWindowSize -= this.sendWindowSize;
        stats.avgDecodeTime -= this.avgDecodeTime;
    }

    /**
     * 把本对象的值加到obj上
     */
    @Override
    public final void onAdd(Object obj) {
        // Modifies obj rather than this; obj must be a NetStats, or the cast throws
        // ClassCastException.
        NetStats stats = (NetStats) obj;
        stats.captureRate += this.captureRate;
        stats.playRate += this.playRate;
        stats.codeRate += this.codeRate;
        stats.iFrameVal += this.iFrameVal;
        stats.playPktLoss += this.playPktLoss;
        stats.playFrameLoss += this.playFrameLoss;
        stats.linkPktLoss += this.linkPktLoss;
        stats.upResend += this.upResend;
        stats.downResend += this.downResend;
        stats.audioResend += this.audioResend;
        stats.rto += this.rto;
        stats.playPktCodeRate += this.playPktCodeRate;
        stats.sendPktCodeRate += this.sendPktCodeRate;
        stats.recvPktCodeRate += this.recvPktCodeRate;
        stats.sendWindowSize += this.sendWindowSize;
        stats.avgDecodeTime += this.avgDecodeTime;
    }

    @Override
    public final int size() {
        // Eight floats and eight ints at 4 bytes each give 16 × 4 = 64, which matches what encode
        // writes.
        return 64;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buff) {
        // Field order here is the wire layout; reordering or adding a field changes it, and size()
        // must be kept in step. The byte order is whatever buff already has.
        buff.putFloat(this.captureRate);
        buff.putFloat(this.playRate);
        buff.putInt(this.codeRate);
        buff.putInt(this.iFrameVal);
        buff.putFloat(this.playPktLoss);
        buff.putFloat(this.playFrameLoss);
        buff.putFloat(this.linkPktLoss);
        buff.putFloat(this.upResend);
        buff.putFloat(this.downResend);
        buff.putFloat(this.audioResend);
        buff.putInt(this.rto);
        buff.putInt(this.playPktCodeRate);
        buff.putInt(this.sendPktCodeRate);
        buff.putInt(this.recvPktCodeRate);
        buff.putInt(this.sendWindowSize);
        buff.putInt(this.avgDecodeTime);

        return buff;
    }
}
