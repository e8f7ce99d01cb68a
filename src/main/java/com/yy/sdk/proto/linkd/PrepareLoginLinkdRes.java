/*
 * Reply to the pre-login step, carrying a uid and a LoginResCode that travels on the wire as its
 * int value.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.ByteBuffer;

public final class PrepareLoginLinkdRes implements Marshallable {
    public LoginResCode res;
    public int uid;

    @Override
    public final int size() {
        return 8;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.uid);
        // res must be set before marshalling, because its getValue() result is what gets written.
        out.putInt(this.res.getValue());
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        this.uid = in.getInt();
        // The raw int is turned back into a LoginResCode by fromValue, the counterpart of getValue
        // in marshal.
        this.res = LoginResCode.fromValue(in.getInt());
    }

    @Override
    public final String toString() {
        return "PCS_PrepareLoginLinkdRes uid=" + this.uid + ", res=" + this.res;
    }
}
