/*
 * One FecBuffer ring entry. buffer is the packet's raw bytes or, when allocated is set, a pooled
 * copy; emitted prevents repeat output.
 */
package com.lorlator.mobile.video.fec;

import com.lorlator.mobile.video.packet.ProtoPacket;

import java.nio.ByteBuffer;

public final class FecSlot {
	final FecBuffer owner;	
	ProtoPacket packet;
	ByteBuffer buffer;
	boolean emitted;
	boolean allocated;
	public FecSlot(FecBuffer fecBuffer) {
		this.owner = fecBuffer;
		packet = null;
		buffer = null;
		emitted = false;
		allocated = false;
	}

}
