/*
 * Decodes a count-prefixed list of short key/value pairs from a ByteBuffer into the public
 * HashMap. Encoding and size reporting are not supported and throw UnsupportedOperationException.
 */
package com.yy.sdk.proto.codec;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public final class MapCodec implements Marshallable {

	public HashMap entries = new HashMap();

	@Override
	public final ByteBuffer marshal(ByteBuffer out) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void unmarshal(ByteBuffer in) throws ProtocolException {
		try {
			// A count above 512 is rejected, and a zero or negative count reads no pairs. A
			// repeated key overwrites its earlier value, and pairs from a later call are added to
			// those already in entries.
			int count = in.getInt();
			// Reject packets that claim too many entries.
			if (count > 512) {
				throw new ProtocolException();
			}

			for (int i = 0; i < count; i++) {
				short key = in.getShort();
				short value = in.getShort();
				entries.put(key, value);
			}
		} catch (BufferUnderflowException e) {

			e.printStackTrace();

			// A truncated buffer surfaces as ProtocolException, but pairs read before the cut stay
			// in entries.
			throw new ProtocolException(e);
		}
	}

	@Override
	public final int size() {
		throw new UnsupportedOperationException();
	}
}
