/*
 * Carries a uid, appId, sequence id and short status as a fixed 14-byte record, written to and
 * read from a ByteBuffer.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class SeqInfo implements Marshallable {
    public int appId;
    public int seqId;
    public short status;
    public int uid;

    @Override
    public final int size() {
        // Three ints (uid, appId, seqId) + a two-byte status = 14.
        return 14;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        // Wire order is uid, appId, seqId, status; unmarshal reads in the same order.
        out.putInt(this.uid);
        out.putInt(this.appId);
        out.putInt(this.seqId);
        out.putShort(this.status);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.uid = in.getInt();
            this.appId = in.getInt();
            this.seqId = in.getInt();
            this.status = in.getShort();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            // An underflow partway through leaves earlier fields overwritten: with 10 bytes left,
            // uid and appId change, seqId fails, and the caller gets a ProtocolException.
            throw new ProtocolException(e);
        }
    }
}
