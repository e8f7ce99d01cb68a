/*
 * Decodes a channel description from a buffer: a version short; session, mode, rate and port ints;
 * two byte arrays; the group id and client ip; and two ServerPorts lists. size() and marshal()
 * throw UnsupportedOperationException, so instances can only be filled from incoming data.
 */
package com.yy.sdk.proto.ext;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ServerPorts;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class ChannelInfo implements Marshallable {
    public short version;
    public int sessionId;
    public int mode;
    public int rate;
    public int port;
    public byte[] extraData;
    public int groupId;
    public int clientIp;
    public byte[] payload;
    public Vector proxyList;
    public Vector relayList;

    @Override
    public final int size() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) throws ProtocolException {
        try {
            // Fields are read strictly in wire order. The byte arrays and lists use ProtoHelper's
            // encodings, so each later field depends on those being consumed exactly.
            version = buffer.getShort();
            sessionId = buffer.getInt();
            mode = buffer.getInt();
            rate = buffer.getInt();
            port = buffer.getInt();
            extraData = ProtoHelper.getBytes(buffer);
            groupId = buffer.getInt();
            clientIp = buffer.getInt();
            payload = ProtoHelper.getBytes(buffer);
            proxyList = ProtoHelper.getVector(buffer, ServerPorts.class);
            relayList = ProtoHelper.getVector(buffer, ServerPorts.class);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
