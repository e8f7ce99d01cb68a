/*
 * Login reply body holding one int result code, sent and read as four bytes; toString labels it
 * for logs.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import java.nio.ByteBuffer;

public final class LoginLinkdRes implements Marshallable {
    public int res;

    @Override
    public final int size() {
        return 4;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.res);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) {
        this.res = in.getInt();
    }

    @Override
    public final String toString() {
        return "PCS_LoginLinkdRes res=" + this.res;
    }
}
