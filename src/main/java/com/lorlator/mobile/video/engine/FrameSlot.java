/*
 * Holds one frame's cached entries during restore, in a map keyed by ack flags or as a single
 * entry.
 */
package com.lorlator.mobile.video.engine;

import java.util.TreeMap;

final class FrameSlot {
	final ResendQueue owner;
	TreeMap entriesBySeq;
	ResendEntry single;

	FrameSlot(ResendQueue resendqueue) {
		owner = resendqueue;
		entriesBySeq = null;
		single = null;
	}
}
