/*
 * Holds one data packet of the receiver's 400-slot window: its pooled payload, arrival counts by
 * kind, and the FEC packets still waiting on it.
 */
package com.lorlator.mobile.video.fec;

import com.lorlator.mobile.video.packet.ProtoPacket;

import java.nio.ByteBuffer;
import java.util.TreeSet;

final class DataSlot {
	final FecReceiver owner;
	ByteBuffer payload;
	ProtoPacket packet;
	TreeSet linkedFecSeqs;
	boolean ready;
	int plainCount, flagGCount, flagHCount;

	DataSlot(FecReceiver recv) {
		owner = recv;
		payload = null;
		packet = null;
		linkedFecSeqs = new TreeSet();
		ready = false;
		plainCount = 0;
		flagGCount = 0;
		flagHCount = 0;
	}

	/**
	 * Empties the slot: the payload returns to the pool and each linked FEC packet is released,
	 * unless its fecSlots entry now holds another seq.
	 */
	public final void reset() {
		plainCount = 0;
		flagGCount = 0;
		flagHCount = 0;
		if (payload != null) {
			owner.pool.giveBack(payload);
		}
		packet = null;
		payload = null; /* payload owner */
		ready = false;
		Object[] numSet = linkedFecSeqs.toArray();
		linkedFecSeqs.clear();
		for (int i = 0; i < numSet.length; i++) {
			int cand = (Integer) numSet[i];
			FecPacket cfp = owner.fecSlots[cand % 400];
			if (cfp == null || cfp.seq != cand) {
				continue;
			}
			/* all elements */
			owner.releaseFec(cfp);
		}
	}
}
