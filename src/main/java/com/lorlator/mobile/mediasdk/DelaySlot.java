/*
 * Per-sequence record for DelayLinkBuffer, holding packet-class counters, send and arrival times
 * and a jitter delta; seq -1, jitterDelta -1 and pending 1 mark an empty slot.
 */
package com.lorlator.mobile.mediasdk;

final class DelaySlot {
	int arrivalTime;
	int dupCount;
	int emptyCount;
	boolean filled;
	int jitterDelta;
	int lateCount;
	int lostCount;
	int normalCount;
	int pending;
	final DelayLinkBuffer owner;
	int sendTime;
	int seq;
	boolean visited;

	private DelaySlot(DelayLinkBuffer owner) {
		this.owner = owner;
		this.seq = -1;
		this.pending = 1;
		this.jitterDelta = -1;
		this.visited = false;
		this.filled = false;
	}

	/* synthetic */ DelaySlot(DelayLinkBuffer owner, byte b) {
		this(owner);
	}
}
