/*
 * Marshallable that writes nothing: marshal returns the buffer untouched and size reports 0, while
 * unmarshal throws UnsupportedOperationException.
 */
package com.yy.sdk.proto.codec;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public final class NoOpCodec implements Marshallable {

	@Override
	public final ByteBuffer marshal(ByteBuffer out) {
		return out;
	}

	@Override
	public final void unmarshal(ByteBuffer in) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int size() {
		return 0;
	}
}
