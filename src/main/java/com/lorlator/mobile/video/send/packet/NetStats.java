package com.lorlator.mobile.video.send.packet;

import com.lorlator.mobile.video.packet.Payload;
import com.lorlator.mobile.video.stat.CacheListener;

import java.nio.ByteBuffer;

/**
 * 存放网络状况信息
 */
public final class NetStats implements Payload, CacheListener {
    /**
     * A running sum kept as a window: entries are added with onAdd, removed with onEvict and
     * averaged with onFull.
     */
    public float bandwidth;
    public float jitter;
    public int packetCount;
    public int lostCount;
    public float rtt;
    public float rttVariance;
    public float delay;
    public float delayVariance;
    public float frameRate;
    public float quality;
    public int width;
    public int height;
    public int frameCount;
    public int keyFrameCount;
    public int dropCount;
    public int errorCount;

    /**
     * 清空统计信息
     */
    @Override
    public final void onClear() {
        this.bandwidth = 0;
        this.jitter = 0;
        this.packetCount = 0;
        this.lostCount = 0;
        this.rtt = 0;
        this.rttVariance = 0;
        this.delay = 0;
        this.delayVariance = 0;
        this.frameRate = 0;
        this.quality = 0;
        this.width = 0;
        this.height = 0;
        this.frameCount = 0;
        this.keyFrameCount = 0;
        this.dropCount = 0;
        this.errorCount = 0;
    }

    /**
     * 求平均值，写入dest
     *
     * @param count 总个数
     * @param dest  结果对象
     */
    @Override
    public final void onFull(int count, Object dest) {
        // count must not be zero. Integer fields then throw ArithmeticException, and float fields
        // become infinite or NaN.
        NetStats stats = (NetStats) dest;
        stats.bandwidth = this.bandwidth / count;
        stats.jitter = this.jitter / count;
        // Integer fields truncate. For example, lostCount 7 over count 2 gives 3.
        stats.packetCount = this.packetCount / count;
        stats.lostCount = this.lostCount / count;
        stats.rtt = this.rtt / count;
        stats.rttVariance = this.rttVariance / count;
        stats.delay = this.delay / count;
        stats.delayVariance = this.delayVariance / count;
        stats.frameRate = this.frameRate / count;
        stats.quality = this.quality / count;
        stats.width = this.width / count;
        stats.height = this.height / count;
        stats.frameCount = this.frameCount / count;
        stats.keyFrameCount = this.keyFrameCount / count;
        stats.dropCount = this.dropCount / count;
        stats.errorCount = this.errorCount / count;
    }

    /**
     * 从obj中减去本对象的值
     */
    @Override
    public final void onEvict(Object obj) {
        // dest must be a NetStats. Each entry should be evicted only once, and only after it was
        // added, or the sums drift.
        NetStats stats = (NetStats) obj;

        stats.bandwidth -= this.bandwidth;
        stats.jitter -= this.jitter;
        stats.packetCount -= this.packetCount;
        stats.lostCount -= this.lostCount;
        stats.rtt -= this.rtt;
        stats.rttVariance -= this.rttVariance;
        stats.delay -= this.delay;
        stats.delayVariance -= this.delayVariance;
        stats.frameRate -= this.frameRate;
        stats.quality -= this.quality;
        stats.width -= this.width;
        stats.height -= this.height;
        stats.frameCount -= this.frameCount;
        stats.keyFrameCount -= this.keyFrameCount;
        stats.dropCount -= this.dropCount;
        stats.errorCount -= this.errorCount;
    }

    /**
     * 把本对象的值加到obj上
     */
    @Override
    public final void onAdd(Object obj) {
        // The cast fails with ClassCastException for any other type.
        NetStats stats = (NetStats) obj;
        stats.bandwidth += this.bandwidth;
        stats.jitter += this.jitter;
        stats.packetCount += this.packetCount;
        stats.lostCount += this.lostCount;
        stats.rtt += this.rtt;
        stats.rttVariance += this.rttVariance;
        stats.delay += this.delay;
        stats.delayVariance += this.delayVariance;
        stats.frameRate += this.frameRate;
        stats.quality += this.quality;
        stats.width += this.width;
        stats.height += this.height;
        stats.frameCount += this.frameCount;
        stats.keyFrameCount += this.keyFrameCount;
        stats.dropCount += this.dropCount;
        stats.errorCount += this.errorCount;
    }

    @Override
    public final int size() {
        // 16 fields of 4 bytes each. This must change whenever a field is added to encode.
        return 64;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buff) {
        // The field order here is the wire layout. Byte order comes from the caller's buffer.
        buff.putFloat(this.bandwidth);
        buff.putFloat(this.jitter);
        buff.putInt(this.packetCount);
        buff.putInt(this.lostCount);
        buff.putFloat(this.rtt);
        buff.putFloat(this.rttVariance);
        buff.putFloat(this.delay);
        buff.putFloat(this.delayVariance);
        buff.putFloat(this.frameRate);
        buff.putFloat(this.quality);
        buff.putInt(this.width);
        buff.putInt(this.height);
        buff.putInt(this.frameCount);
        buff.putInt(this.keyFrameCount);
        buff.putInt(this.dropCount);
        buff.putInt(this.errorCount);

        return buff;
    }
}
