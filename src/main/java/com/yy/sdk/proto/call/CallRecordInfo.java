/*
 * Holds a fixed 16-byte record of request id, source id, session id and a flag, each a 4-byte int
 * in that order. unmarshal() overwrites all four fields and maps an underflow to a
 * ProtocolException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallRecordInfo implements Marshallable {
    public int reqId;
    public int srcId;
    public int sid;
    public int flag;

    public CallRecordInfo() {
        // This equals the int default, so a fresh record marshals a zero flag.
        this.flag = 0;
    }

    @Override
    public int size() {
        // Four ints of 4 bytes each.
        return 16;
    }

    @Override
    public ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.reqId);
        out.putInt(this.srcId);
        out.putInt(this.sid);
        out.putInt(this.flag);
        return out;
    }

    @Override
    public void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.reqId = in.getInt();
            this.srcId = in.getInt();
            this.sid = in.getInt();
            this.flag = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
