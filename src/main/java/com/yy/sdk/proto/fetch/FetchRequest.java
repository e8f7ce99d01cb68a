/*
 * Encodes a lookup request as three ints (app id, user id and request id), followed by the id list
 * written through ProtoHelper. It cannot be decoded.
 */
package com.yy.sdk.proto.fetch;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;

import java.nio.ByteBuffer;
import java.util.Vector;

public final class FetchRequest implements Marshallable {
    public int appId;
    public int uid;
    public int requestId;
    public Vector ids = new Vector();

    @Override
    public final int size() {
        // Twelve bytes for the three int fields, plus the encoded size of ids.
        int s = 12 + ProtoHelper.sizeOfVector(ids);
        return s;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        buffer.putInt(appId);
        buffer.putInt(uid);
        buffer.putInt(requestId);
        ProtoHelper.putVector(buffer, ids, Integer.class);
        return buffer;
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }
}
