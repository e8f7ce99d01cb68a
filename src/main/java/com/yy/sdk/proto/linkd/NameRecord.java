/*
 * One user entry with uid, nickname, rank and score, serialized as the uid, a ProtoHelper string,
 * then rank and score, in that fixed order.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.ByteBuffer;

public final class NameRecord implements Marshallable {
    public String nickName;
    public int rank;
    public int score;
    public int uid;

    @Override
    public final int size() {
        // 12 bytes for the three ints plus the encoded nickname size that ProtoHelper reports.
        return 12 + ProtoHelper.sizeOfString(this.nickName);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.uid);
        ProtoHelper.putString(out, this.nickName);
        out.putInt(this.rank);
        out.putInt(this.score);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        this.uid = in.getInt();
        // The string's length comes from the buffer through ProtoHelper, so the rank and score
        // offsets depend on it.
        this.nickName = ProtoHelper.getString(in);
        this.rank = in.getInt();
        this.score = in.getInt();
    }
}
