/*
 * Describes the remote side of a call (width, height, versions, reason, sequence id, platform,
 * network and call type) and serializes it as a 23-byte record. marshal and unmarshal must keep
 * the same field order, which differs from the declaration order.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import java.nio.ByteBuffer;

public final class PeerInfo implements Marshallable {
    public byte callType;
    public int callReason;
    public int callSeqid;
    public short height;
    public byte net;
    public byte platform;
    public int uVersion;
    public int version;
    public short width;

    @Override
    public final String toString() {
        // callSeqid is widened to long and masked so it prints unsigned, e.g. -1 shows as
        // 4294967295.
        return "PeerInfo mWidth:" + this.width + ", mHeight:" + this.height + ", mVersion:" + this.version + ", mCallReason:" + this.callReason + ", mCallSeqid:" + (((long) this.callSeqid) & 0xffffffffL) + ", mPlatform:" + this.platform + ", mNet:" + this.net + ", mCallType:" + this.callType + ", mUVersion:" + this.uVersion;
    }

    @Override
    public final int size() {
        // 2 + 2 for height and width, 4 each for version, callReason, callSeqid and uVersion, and
        // 1 each for platform, net and callType, giving 23.
        return 23;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putShort(this.height);
        out.putShort(this.width);
        out.putInt(this.version);
        out.putInt(this.callReason);
        out.putInt(this.callSeqid);
        out.put(this.platform);
        out.put(this.net);
        out.put(this.callType);
        out.putInt(this.uVersion);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) {
        this.height = in.getShort();
        this.width = in.getShort();
        this.version = in.getInt();
        this.callReason = in.getInt();
        this.callSeqid = in.getInt();
        this.platform = in.get();
        this.net = in.get();
        this.callType = in.get();
        // Older peers do not send the version field
        if (in.hasRemaining()) {
            this.uVersion = in.getInt();
        }
    }
}
