/*
 * Per-frame values set by frameBegin; mode picks the decode path, and length feeds serialisation.
 */
package com.lorlator.mobile.video.fec;

public final class FrameInfo {
	public byte status;
	public byte mode;
	public int frameId;
	public int length;

	final FecBuffer owner;
	public FrameInfo(FecBuffer fecBuffer) {
		this.owner = fecBuffer;
	}

}
