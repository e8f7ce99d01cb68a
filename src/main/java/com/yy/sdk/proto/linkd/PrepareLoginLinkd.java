/*
 * Turns a login-preparation record into bytes on a ByteBuffer and back: a uid, a cookie byte
 * array, three strings, a userFlag int and a short status. size() must equal what marshal writes,
 * so a field added to one of size, marshal or unmarshal must be added to all three at the same
 * position.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.ByteBuffer;

public final class PrepareLoginLinkd implements Marshallable {
    public byte[] cookie;
    public String deviceId;
    public String secret;
    public short status;
    public int uid;
    public String userName;
    public int userFlag;

    @Override
    public final int size() {
        // 10 is uid (4) + userFlag (4) + status (2); cookie and the three strings add their own
        // encoded sizes.
        return (((10 + ProtoHelper.sizeOfBytes(this.cookie)) + ProtoHelper.sizeOfString(this.secret)) + ProtoHelper.sizeOfString(this.userName)) + ProtoHelper.sizeOfString(this.deviceId);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        // Order is uid, cookie, secret, userName, deviceId, userFlag, status; unmarshal must read
        // it the same way.
        out.putInt(this.uid);
        ProtoHelper.putBytes(out, this.cookie);
        ProtoHelper.putString(out, this.secret);
        ProtoHelper.putString(out, this.userName);
        ProtoHelper.putString(out, this.deviceId);
        out.putInt(this.userFlag);
        out.putShort(this.status);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        this.uid = in.getInt();
        // Each variable-length field consumes its own encoded size, so cookie, secret, userName
        // and deviceId must be read in exactly the order marshal wrote them.
        this.cookie = ProtoHelper.getBytes(in);
        this.secret = ProtoHelper.getString(in);
        this.userName = ProtoHelper.getString(in);
        this.deviceId = ProtoHelper.getString(in);
        this.userFlag = in.getInt();
        // Nothing here catches an underflow, so a short buffer reaches the caller as
        // BufferUnderflowException, not ProtocolException.
        this.status = in.getShort();
    }

    @Override
    public final String toString() {
        // cookie is concatenated as an array reference, so its bytes do not appear in the output.
        return "PCS_PrepareLoginLinkd uid=" + this.uid + ", cookie=" + this.cookie + ", secret=" + this.secret + ", userName=" + this.userName + ", deviceId=" + this.deviceId + ", userFlag=" + this.userFlag + ", status=" + this.status;
    }
}
