/*
 * Holds a call session record of seven ints, 28 bytes when written. The last field, extra, is
 * optional on read, so a 24-byte message without it is still accepted.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallSessionInfo implements Marshallable {
    public int srcId;
    public int tarId;
    public int sid;
    public int flag;
    public int seqNo;
    public int mediaType;
    public int extra;

    @Override
    public int size() {
        // Seven 4-byte ints; marshal() always writes extra even when unmarshal() did not find it.
        return 28;
    }

    @Override
    public ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.srcId);
        out.putInt(this.tarId);
        out.putInt(this.sid);
        out.putInt(this.flag);
        out.putInt(this.seqNo);
        out.putInt(this.mediaType);
        out.putInt(this.extra);
        return out;
    }

    @Override
    public void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.srcId = in.getInt();
            this.tarId = in.getInt();
            this.sid = in.getInt();
            this.flag = in.getInt();
            this.seqNo = in.getInt();
            this.mediaType = in.getInt();
            // With nothing left, extra keeps its current value, which is 0 on a new object. If one
            // to three bytes remain, getInt() underflows and a ProtocolException results.
            if (in.hasRemaining()) {
                this.extra = in.getInt();
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
