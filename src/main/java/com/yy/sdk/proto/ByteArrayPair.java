/*
 * Holds a code with name and data byte arrays and encodes them for sending; decoding is not
 * supported, since unmarshal throws UnsupportedOperationException.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

public final class ByteArrayPair implements Marshallable {
    public byte[] data;
    public byte[] name;
    public int code;

    public ByteArrayPair() {
    }

    public ByteArrayPair(int code, byte []data, byte []name) {
        this.data = data;
        this.name = name;
        this.code = code;
    }

    @Override
    public final int size() {
        // Counts a two-byte length prefix for each array plus its bytes, so a 3-byte name and
        // 5-byte data give 12; code is not counted because marshal never writes it.
        int ret = 4 + this.data.length + this.name.length;
        return ret;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        buffer.putShort((short) (this.name.length));
        buffer.put(this.name);
        buffer.putShort((short) (this.data.length));
        buffer.put(data);
        return buffer;
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }
}
