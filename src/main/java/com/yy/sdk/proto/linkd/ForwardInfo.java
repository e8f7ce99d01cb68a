/*
 * Header of a forwarded message: flag, sender uid and extra, sender and target names, app id and
 * sequence id. marshal and unmarshal walk three ints, two ProtoHelper strings, then two ints, in
 * the same order.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.ByteBuffer;

public final class ForwardInfo implements Marshallable {
    public int appId;
    public int flag;
    public int seqId;
    public int senderExtra;
    public int senderUid;
    public String senderName;
    public String toName;

    @Override
    public final int size() {
        // 20 bytes for the five ints plus whatever ProtoHelper counts for each of the two strings.
        return (20 + ProtoHelper.sizeOfString(this.senderName)) + ProtoHelper.sizeOfString(this.toName);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.flag);
        out.putInt(this.senderUid);
        out.putInt(this.senderExtra);
        ProtoHelper.putString(out, this.senderName);
        ProtoHelper.putString(out, this.toName);
        out.putInt(this.appId);
        out.putInt(this.seqId);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        this.flag = in.getInt();
        this.senderUid = in.getInt();
        this.senderExtra = in.getInt();
        this.senderName = ProtoHelper.getString(in);
        this.toName = ProtoHelper.getString(in);
        this.appId = in.getInt();
        this.seqId = in.getInt();
    }

    @Override
    public final String toString() {
        return "CForwardInfo flag=" + this.flag + ", senderUid=" + this.senderUid + ", senderName=" + this.senderName + ", toName=" + this.toName + ", appId=" + this.appId + ", seqId=" + this.seqId;
    }

    // Sets the low nibble of the flag to 1
    public final void markRequest() {
        // -16 clears the low four bits before 1 is set, e.g. flag 0x25 becomes 0x20 and then 0x21;
        // higher bits survive.
        this.flag &= -16;
        this.flag |= 1;
    }

    // Sets the second nibble of the flag to 1
    public final void markResponse() {
        // -241 clears only bits 4 to 7, e.g. 0x21 becomes 0x01 and then 0x11, so a request nibble
        // set earlier is kept.
        this.flag &= -241;
        this.flag |= 16;
    }
}
