/*
 * Holds a 23-byte call request that mixes ints, a short and a byte, written and read in one shared
 * field order that differs from the declaration order. toString() renders the ip through
 * ServerPorts.formatIp for logs.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ServerPorts;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallRequest implements Marshallable {
    public int appId;
    public byte clientType;
    public int ip;
    public int reqId;
    public int sid;
    public short flags;
    public int srcId;

    @Override
    public String toString() {
        String retString = "";
        retString = ((retString + "mReqId:" + this.reqId) + " mSrcId:" + this.srcId) + " mSid:" + this.sid;
        retString = (retString + " mFlag:" + this.flags) + " mIp:" + ServerPorts.formatIp(this.ip);
        return (retString + " mClientType:" + this.clientType) + " mAppId:" + this.appId;
    }

    @Override
    public int size() {
        // reqId, srcId, sid, ip and appId take 4 bytes each (20), flags adds 2 and clientType adds
        // 1, for a total of 23.
        return 23;
    }

    @Override
    public ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.reqId);
        out.putInt(this.srcId);
        out.putInt(this.sid);
        // The short and the byte sit in the middle of the record, so marshal() and unmarshal()
        // must stay in step or every later field shifts.
        out.putShort(this.flags);
        out.putInt(this.ip);
        out.put(this.clientType);
        out.putInt(this.appId);
        return out;
    }

    @Override
    public void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.reqId = in.getInt();
            this.srcId = in.getInt();
            this.sid = in.getInt();
            this.flags = in.getShort();
            this.ip = in.getInt();
            this.clientType = in.get();
            this.appId = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
