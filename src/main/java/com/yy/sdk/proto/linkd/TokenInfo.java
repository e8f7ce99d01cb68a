/*
 * Serialises a token record to a ByteBuffer and back: a uid, a token string, expiry and refresh
 * times, a short version and a trailing extraFlag int, all read in the order they were written.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.ByteBuffer;

public final class TokenInfo implements Marshallable {
    public int expireTime;
    public int extraFlag;
    public int refreshTime;
    public String token;
    public int uid;
    public short version;

    @Override
    public final int size() {
        // Four ints (uid, expireTime, refreshTime, extraFlag) + a two-byte version = 18, so
        // marshal always writes the flag.
        return 18 + ProtoHelper.sizeOfString(this.token);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.uid);
        // The token sits between uid and expireTime, so its encoded length shifts every later
        // field.
        ProtoHelper.putString(out, this.token);
        out.putInt(this.expireTime);
        out.putInt(this.refreshTime);
        out.putShort(this.version);
        out.putInt(this.extraFlag);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        this.uid = in.getInt();
        this.token = ProtoHelper.getString(in);
        this.expireTime = in.getInt();
        this.refreshTime = in.getInt();
        this.version = in.getShort();
        // The trailing flag is optional
        if (in.remaining() >= 4) {
            this.extraFlag = in.getInt();
        } else {
            // With fewer than 4 bytes left (for example 2), extraFlag becomes 0 and those bytes
            // stay unread, so input that ends right after version still decodes.
            this.extraFlag = 0;
        }
    }
}
