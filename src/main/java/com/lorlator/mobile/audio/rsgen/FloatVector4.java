/*
 * Holds four float components plus a type tag, and serves as both a cache accumulator and a
 * fixed-size payload. As a cache listener, one instance holds running sums: onAdd and onEvict add
 * or subtract this instance's components into the object passed in, and onFull writes their
 * average into it. encode writes a 30-byte record that matches size().
 */
package com.lorlator.mobile.audio.rsgen;

import com.lorlator.mobile.video.packet.Payload;
import com.lorlator.mobile.video.stat.CacheListener;

import java.nio.ByteBuffer;

public final class FloatVector4 implements Payload, CacheListener {
    public int type;
    public float w;
    public float x;
    public float y;
    public float z;

    @Override
    public final void onAdd(Object obj) {
        // The cast throws ClassCastException if the object is not a FloatVector4.
        FloatVector4 dst = (FloatVector4) obj;
        dst.x += this.x;
        dst.y += this.y;
        dst.z += this.z;
        dst.w += this.w;
    }

    @Override
    public final void onEvict(Object obj) {
        FloatVector4 dst = (FloatVector4) obj;
        dst.x -= this.x;
        dst.y -= this.y;
        dst.z -= this.z;
        dst.w -= this.w;
    }

    @Override
    public final void onFull(int count, Object obj) {
        FloatVector4 dst = (FloatVector4) obj;
        // A count of zero leaves the destination unchanged rather than producing infinity or NaN.
        if (count != 0) {
            dst.x = this.x / ((float) count);
            dst.y = this.y / ((float) count);
            dst.z = this.z / ((float) count);
            dst.w = this.w / ((float) count);
        }
    }

    @Override
    public final void onClear() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
        this.w = 0.0f;
    }

    @Override
    public final int size() {
        return 30;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer out) {
        out.putInt(30);
        out.putInt(5379074);
        out.putShort((short) 200);
        out.putInt(this.type);
        out.putFloat(this.x);
        out.putFloat(this.y);
        out.putFloat(this.z);
        out.putFloat(this.w);
        return out;
    }
}
