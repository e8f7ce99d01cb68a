/*
 * Flags and scale carried over to the next frame; the flags bits select the parity scheme.
 */
package com.lorlator.mobile.video.fec;

public final class FrameState {
	public byte flags;
	public float scale;
	
	public FrameState() {
		this.scale = 0;
	}
	
	public final void copyTo(FrameState frameState) {
		frameState.flags = this.flags;
		frameState.scale = this.scale;
	}
}
