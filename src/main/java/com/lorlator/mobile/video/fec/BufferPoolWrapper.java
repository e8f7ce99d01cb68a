/*
 * Adapts a ByteBufferPool to the BufferPool interface by forwarding borrow, giveBack and reset to
 * it. FecBuffer owns one: RecoveryHandler borrows copies from it, and FecBuffer's encode paths
 * give them back.
 */
package com.lorlator.mobile.video.fec;

import com.lorlator.mobile.video.pool.BufferPool;
import com.lorlator.mobile.video.pool.ByteBufferPool;

import java.nio.ByteBuffer;

final class BufferPoolWrapper implements BufferPool {
	final FecBuffer owner;

	private ByteBufferPool pool;
	BufferPoolWrapper(FecBuffer fecBuffer) {
		this.owner = fecBuffer;
		pool = new ByteBufferPool(1400, 5);
	}

	@Override
	public final ByteBuffer borrow() {
		return pool.borrow();
	}

	@Override
	public final boolean giveBack(ByteBuffer byteBuffer) {
		return pool.giveBack(byteBuffer);
	}

	@Override
	public final ByteBuffer adjust(ByteBuffer byteBuffer) {
		return null;
	}

	@Override
	public final void reset() {
		pool.reset();
	}
}
