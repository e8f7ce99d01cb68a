/*
 * Process-wide singleton that hands out ByteBuffers from one CodecBufferManager and takes them
 * back as either dirty or empty buffers. acquireBuffer, recycleBuffer and releaseBuffer
 * synchronize on the instance. A returned buffer is matched to its CodecBuffer by its backing
 * array, so only array-backed buffers can be given back.
 */
package com.lorlator.mobile.videosdk;

import com.lorlator.mobile.video.codec.CodecBuffer;
import com.lorlator.mobile.video.codec.CodecBufferManager;

import java.nio.ByteBuffer;

public final class ByteBufferPool {
	private CodecBufferManager codec;

	private final static ByteBufferPool INSTANCE = new ByteBufferPool();

	private ByteBufferPool() {
		codec = new CodecBufferManager();
		codec.disableLogging();
	}

	public final synchronized ByteBuffer acquireBuffer(int cap) {

		// A request for a capacity that differs from the current buffer size, e.g. 8192 while
		// buffers are 4096, calls initBuffers(8192) before acquiring.
		if (codec.getBufferSize() != cap) {
			codec.initBuffers(cap);
		}	

		CodecBuffer buffermgr = codec.acquireBuffer();

		return (null == buffermgr) ? null : buffermgr.getBuffer();
	}

	public final synchronized void recycleBuffer(ByteBuffer buffer) {
		CodecBuffer buffermgr = codec.getOwner(buffer.array());

		if (null != buffermgr) {
			codec.putDirtyBuffer(buffermgr);
		}
	}

	public final ByteBuffer acquireDefaultBuffer() {
		CodecBuffer buffermgr = codec.getDirtyBuffer();
		return (null == buffermgr) ? null : buffermgr.getBuffer();
	}

	public final synchronized void releaseBuffer(ByteBuffer buffer) {
		CodecBuffer buffermgr = codec.getOwner(buffer.array());

		if (null != buffermgr) {
			codec.putEmptyBuffer(buffermgr);
		}
	}

	public static ByteBufferPool getInstance() {
		return INSTANCE;
	}

	public final void reset() {
		codec.releaseBuffers();
	}
}
