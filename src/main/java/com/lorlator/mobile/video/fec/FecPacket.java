/*
 * Holds one FEC packet, its arrival counter (-1 while free) and the data sequences it covers;
 * reset returns the body to the pool.
 */
package com.lorlator.mobile.video.fec;

import com.lorlator.mobile.video.packet.ProtoPacket;

import java.util.TreeSet;

final class FecPacket {
	int seq;
	ProtoPacket packet;
	TreeSet linkedSeqs;
	final FecReceiver owner;

	FecPacket(FecReceiver recv) {
		owner = recv;
		this.seq = -1;
		this.packet = null;
		this.linkedSeqs = new TreeSet();
	}

	public final void reset() {
		seq = -1;
		if (packet != null) {
			owner.pool.giveBack(packet.body);
			packet.body = null;
			packet = null; /* owner of body */
		}
		linkedSeqs.clear();
	}
}
