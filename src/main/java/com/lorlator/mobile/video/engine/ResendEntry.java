package com.lorlator.mobile.video.engine;

/**
 * Cached sequence, extension flags and getSeq value of one packet.
 */
final class ResendEntry {

	int seq;
	byte flags;
	int frameSeq;
	final ResendQueue owner;

	ResendEntry(ResendQueue resendqueue) {
		owner = resendqueue;
	}
}
