/*
 * Holds a fixed 12-byte record of request id, source id and session id as three ints. marshal()
 * and unmarshal() must keep that same order, and a short buffer on read surfaces as a
 * ProtocolException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallIdentity implements Marshallable {
    public int reqId;
    public int srcId;
    public int sid;

    @Override
    public int size() {
        return 12;
    }

    @Override
    public ByteBuffer marshal(ByteBuffer out) {
        // The write order here defines the wire layout that unmarshal() reads back field for
        // field.
        out.putInt(this.reqId);
        out.putInt(this.srcId);
        out.putInt(this.sid);
        return out;
    }

    @Override
    public void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.reqId = in.getInt();
            this.srcId = in.getInt();
            this.sid = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
