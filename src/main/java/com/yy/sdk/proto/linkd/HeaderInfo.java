/*
 * Holds five ints that marshal writes and unmarshal reads back in one fixed order, so size() is a
 * constant 20 whatever the field values are.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class HeaderInfo implements Marshallable {
    public int count;
    public int extra;
    /**
     * A header that is never set marshals kind as 0.
     */
    public int kind = 0;
    public int last;
    public int seqNo;

    @Override
    public final int size() {
        // Five ints in the order kind, seqNo, extra, count, last: 5 * 4 = 20.
        return 20;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.kind);
        out.putInt(this.seqNo);
        out.putInt(this.extra);
        out.putInt(this.count);
        out.putInt(this.last);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.kind = in.getInt();
            this.seqNo = in.getInt();
            this.extra = in.getInt();
            this.count = in.getInt();
            this.last = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            // Fields read before the underflow keep their new values: with 8 bytes left, kind and
            // seqNo are overwritten and extra is not, yet callers only see a ProtocolException.
            throw new ProtocolException(e);
        }
    }
}
