/*
 * Holds only a reference to the FecBuffer that creates it.
 */
package com.lorlator.mobile.video.fec;

public final class SequentialHandler {
	final FecBuffer owner;
	public SequentialHandler(FecBuffer fecBuffer) {
		this.owner = fecBuffer;
	}
}
