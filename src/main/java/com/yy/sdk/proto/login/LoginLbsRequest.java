/*
 * Holds a login request with app credentials, the auth type, user id, token, device id, SDK
 * version and user flags, encoded through ProtoHelper strings and byte arrays. A trailing uid is
 * present only for COOKIE auth. size(), marshal() and unmarshal() all branch on authType the same
 * way, so the three must be changed together.
 */
package com.yy.sdk.proto.login;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;

import java.nio.ByteBuffer;

public final class LoginLbsRequest implements Marshallable {
    public static int magic = 0x7D101;

    public String appId;
    public String appSecret;
    public LoginAuthType authType;
    public String userId;
    public byte[] token;
    public String deviceId;
    public int sdkVersion;
    public int userFlag;
    /**
     * 仅在 {@link #authType} 为 {@link LoginAuthType#COOKIE} 的时候需要
     */
    public int uid;

    @Override
    public final int size() {
        // 12 covers the authType code, sdkVersion and userFlag ints. ProtoHelper sizes the strings
        // and the token, and COOKIE adds 4 for uid.
        int hsize = 12 + ProtoHelper.sizeOfString(appId) + ProtoHelper.sizeOfString(appSecret) +
                ProtoHelper.sizeOfString(userId) + ProtoHelper.sizeOfBytes(token) +
                ProtoHelper.sizeOfString(deviceId);
        if (authType == LoginAuthType.COOKIE) {
            hsize += 4;
        }
        return hsize;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        ProtoHelper.putString(buffer, appId);
        ProtoHelper.putString(buffer, appSecret);
        // authType must be set before marshal(), because its code is written here.
        buffer.putInt(authType.getCode());
        ProtoHelper.putString(buffer, userId);
        ProtoHelper.putBytes(buffer, token);
        ProtoHelper.putString(buffer, deviceId);
        buffer.putInt(sdkVersion);
        buffer.putInt(userFlag);
        if (authType == LoginAuthType.COOKIE) {
            buffer.putInt(uid);
        }
        return buffer;
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) throws ProtocolException {
        appId = ProtoHelper.getString(buffer);
        appSecret = ProtoHelper.getString(buffer);
        // An unknown code throws an IllegalArgumentException from fromCode() rather than a
        // ProtocolException.
        authType = LoginAuthType.fromCode(buffer.getInt());
        userId = ProtoHelper.getString(buffer);
        token = ProtoHelper.getBytes(buffer);
        deviceId = ProtoHelper.getString(buffer);
        sdkVersion = buffer.getInt();
        userFlag = buffer.getInt();
        // The uid is read only after authType is known, which mirrors the conditional write.
        if (authType == LoginAuthType.COOKIE) {
            uid = buffer.getInt();
        }
    }

    @Override
    public final String toString() {
        return "PCS_LoginLbs" +
                " appId=" + appId +
                ", appSecret=" + appSecret +
                ", authType=" + authType +
                ", userId=" + userId +
                ", token=" + token +
                ", deviceId=" + deviceId +
                ", sdkVersion=" + sdkVersion +
                ", userFlag=" + userFlag +
                ", uid=" + uid;
    }
}
