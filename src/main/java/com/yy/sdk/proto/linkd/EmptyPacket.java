/*
 * A body with no content: it reports size 0 and marshal writes nothing, while unmarshal throws
 * UnsupportedOperationException, so it serves only outgoing messages.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import java.nio.ByteBuffer;

public final class EmptyPacket implements Marshallable {
    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) {
        throw new UnsupportedOperationException();
    }
}
