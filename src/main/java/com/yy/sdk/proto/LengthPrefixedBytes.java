/*
 * Decodes a byte array stored after a signed two-byte length, and turns malformed input into
 * ProtocolException.
 */
package com.yy.sdk.proto;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 按照ShortLengthPrefixedString格式编码的字节数组
 */
public final class LengthPrefixedBytes implements Marshallable {

    public byte[] data = null;

    @Override
    public final int size() {
        // A null array counts as zero bytes, with no prefix.
        return data == null ? 0 : 2 + data.length;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        return null;
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) throws ProtocolException {
        try {
            short len = buffer.getShort();
            // The prefix is a signed short, so a negative length is rejected and at most 32767
            // bytes can be read.
            if (len < 0) {
                throw new ProtocolException();
            }
            data = new byte[len];
            buffer.get(data, 0, len);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
