/*
 * Holds a login response with the result code, user id, uid, cookie, timestamp, app id, client ip
 * and a list of IpPortGroup proxies, written and read in that order. size() adds the fixed ints to
 * ProtoHelper's sizes for the string, bytes and list, so marshal() can be given a buffer of the
 * right length.
 */
package com.yy.sdk.proto.login;

import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class LoginLbsResponse implements Marshallable {
    public static int magic = 0x7D201;

    public LoginResCode resCode;
    public String userId;
    public int uid;
    public byte[] cookie;
    public int timestamp;
    public int appId;
    public int clientIp;
    public Vector proxies;

    @Override
    public final int size() {
        // 20 is five ints: resCode, uid, timestamp, appId and clientIp.
        return 20 + ProtoHelper.sizeOfString(userId)
                + ProtoHelper.sizeOfBytes(cookie) + ProtoHelper.sizeOfVector(proxies);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        // resCode must be non-null here because its value is written first.
        buffer.putInt(resCode.getValue());
        ProtoHelper.putString(buffer, userId);
        buffer.putInt(uid);
        ProtoHelper.putBytes(buffer, cookie);
        buffer.putInt(timestamp);
        buffer.putInt(appId);
        buffer.putInt(clientIp);
        ProtoHelper.putVector(buffer, proxies, IpPortGroup.class);
        return buffer;
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) throws ProtocolException {
        try {
            resCode = LoginResCode.fromValue(buffer.getInt());
            userId = ProtoHelper.getString(buffer);
            uid = buffer.getInt();
            cookie = ProtoHelper.getBytes(buffer);
            timestamp = buffer.getInt();
            appId = buffer.getInt();
            clientIp = buffer.getInt();
            // Each proxy entry is decoded as an IpPortGroup, which reads the ip bytes, group id
            // and ports.
            proxies = ProtoHelper.getVector(buffer, IpPortGroup.class);
        } catch (BufferUnderflowException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public final String toString() {
        // The proxies are left out of this summary.
        return "PCS_LoginLbsRes" +
                " resCode=" + resCode +
                ", userId=" + userId +
                ", uid=" + uid +
                ", cookie=" + cookie +
                ", timestamp=" + timestamp +
                ", appId=" + appId +
                ", clientIp=" + clientIp;
    }
}
