/*
 * Encodes and decodes extra call data: two uids, a cookie and a token as ProtoHelper byte arrays,
 * then flags, timestamp, client type and app id. size() must agree with marshal() for buffer
 * allocation, and unmarshal() reads the same order back.
 */
package com.yy.sdk.proto.ext;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class ExtraInfo implements Marshallable {
    public int srcUid;
    public int dstUid;
    public byte[] cookie;
    public byte[] token;
    public short flags;
    public int timestamp;
    public byte clientType;
    public int appId;

    @Override
    public final int size() {
        // 19 is srcUid and dstUid (8), flags (2), timestamp (4), clientType (1) and appId (4). The
        // two byte arrays add whatever ProtoHelper.sizeOfBytes reports.
        return 19 + ProtoHelper.sizeOfBytes(cookie) + ProtoHelper.sizeOfBytes(token);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        buffer.putInt(srcUid);
        buffer.putInt(dstUid);
        ProtoHelper.putBytes(buffer, cookie);
        ProtoHelper.putBytes(buffer, token);
        buffer.putShort(flags);
        buffer.putInt(timestamp);
        buffer.put(clientType);
        buffer.putInt(appId);
        return buffer;
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) throws ProtocolException {
        try {
            srcUid = buffer.getInt();
            dstUid = buffer.getInt();
            cookie = ProtoHelper.getBytes(buffer);
            token = ProtoHelper.getBytes(buffer);
            flags = buffer.getShort();
            timestamp = buffer.getInt();
            clientType = buffer.get();
            appId = buffer.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
