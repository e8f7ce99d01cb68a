/*
 * Holds a client's source id, its IPv4 address packed into an int, and a client type, and converts
 * them to and from a fixed 9-byte record through the Marshallable methods.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ServerPorts;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ClientInfo implements Marshallable {
    public byte clientType;
    public int ip;
    public int srcId;

    @Override
    public String toString() {
        String ret = "mSrcId:" + this.srcId;
        return (ret + " mIP:" + ServerPorts.formatIp(this.ip)) + " mClientType:" + this.clientType;
    }

    @Override
    public final int size() {
        // Fixed length: srcId and ip take four bytes each and clientType one, so 4 + 4 + 1 = 9.
        return 9;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.srcId);
        out.putInt(this.ip);
        out.put(this.clientType);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        // A truncated buffer surfaces as ProtocolException instead of the unchecked underflow
        // error, so callers handle one exception type.
        try {
            this.srcId = in.getInt();
            this.ip = in.getInt();
            this.clientType = in.get();
        } catch (BufferUnderflowException e) {
            throw new ProtocolException(e);
        }
    }
}
