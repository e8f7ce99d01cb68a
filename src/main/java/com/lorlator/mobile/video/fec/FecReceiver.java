/*
 * Rebuilds lost video data packets from XOR parity packets and keeps loss statistics. Data packets
 * go into a 400-slot ring whose head holds sequence expectedSeq, with sequences stepping by 2;
 * seqToSlot maps a sequence to its slot and retires head slots when one lands past the end. FEC
 * packets go into a second 400-slot ring keyed by arrival count. Whenever a FEC packet, or a data
 * packet it covers, arrives, tryRecover counts the covered slots still empty; with exactly one,
 * recoverPacket XORs the rest out of the parity and hands the result to the player.
 */
package com.lorlator.mobile.video.fec;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.pool.BufferPool;

import java.nio.Buffer;
import java.util.Iterator;

public final class FecReceiver {
	/**
	 * Updated as slots leave the head: every slot counts in totalCount, unfilled ones in
	 * missedCount, and filled ones under one kind, plain first.
	 */
	private int missedCount, totalCount, plainCount, flagGCount,
			flagHCount;
	/**
	 * Finished loss bursts by length; bucket i holds bursts of i+1 slots, the last one every burst
	 * of 5 or more.
	 */
	private int[] burstHistogram;
	private short burstLength;
	private boolean inBurst;
	BufferPool pool;

	private DataSlot[] dataSlots;
	/**
	 * Indexed by arrival count modulo 400, so readers compare seq to tell whether an entry was
	 * since reused.
	 */
	FecPacket[] fecSlots;
	private int nextFecSeq;
	/**
	 * head is the ring index holding sequence expectedSeq, pendingCount the slots in use from
	 * head; data with timestamp below staleSeq is dropped.
	 */
	private int head, pendingCount, expectedSeq, staleSeq;
	private long lastCheckTime;
	private FecHeader fecCodec;
	private byte[] payloadScratch, parityScratch;

	public FecReceiver(BufferPool codecPool) {
		this.missedCount = 0;
		this.totalCount = 0;
		this.plainCount = 0;
		this.flagGCount = 0;
		this.flagHCount = 0;
		this.burstHistogram = new int[5];
		this.burstLength = 0;
		this.inBurst = false;
		this.dataSlots = new DataSlot[400];
		this.fecSlots = new FecPacket[400];
		this.nextFecSeq = 0;
		this.head = 0;
		this.pendingCount = 0;
		this.expectedSeq = 0;
		this.staleSeq = -1;
		this.lastCheckTime = -1;
		this.fecCodec = new FecHeader();
		this.payloadScratch = new byte[1400];
		this.parityScratch = new byte[1400];
		this.pool = codecPool;
	}
	
	public final int getMissedCount() {
		return missedCount;
	}
	
	public final int getTotalCount() {
		return totalCount;
	}
	
	public final int getPlainCount() {
		return plainCount;
	}
	
	public final int getFlagGCount() {
		return flagGCount;
	}
	
	public final int getFlagHCount() {
		return flagHCount;
	}
	
	public final int[] getBurstHistogram() {
		return burstHistogram;
	}

	private static int nextIndex(int i) {
		if (++i == 400) {
			i = 0;
		}
		return i;
	}

	private boolean isQueueEmpty() {
		return pendingCount == 0;
	}

	/**
	 * Moves the oldest slot into the statistics, resets it and advances head and expectedSeq;
	 * returns false with no change when nothing is pending.
	 */
	private boolean skipHead() {
		if (isQueueEmpty()) {
			return false;
		}
		totalCount++;
		if (dataSlots[head] == null || (!dataSlots[head].ready)) {
			missedCount++;
		} else if (dataSlots[head].plainCount > 0) {
			plainCount++;
		} else if (dataSlots[head].flagGCount > 0) {
			flagGCount++;
		} else if (dataSlots[head].flagHCount > 0) {
			flagHCount++;
		}
		// Only plain arrivals end a burst, so a slot filled by a flagged or recovered packet still
		// lengthens it.
		if ((dataSlots[head] == null) || dataSlots[head].plainCount == 0) {
			// a failure extends the burst
			if (!inBurst) {
				inBurst = true;
			}
			burstLength += 1;
		} else {
			// success breaks down the burst
			if (burstLength > 0) {
				// Example: a burst of 7 is capped to 5 and counted in burstHistogram[4].
				if (burstLength > 5)
					burstLength = 5;
				burstHistogram[burstLength - 1]++;
			}
			inBurst = false;
			burstLength = 0;
		}
		if (dataSlots[head] != null) {
			dataSlots[head].reset();
		}
		head = nextIndex(head);
		expectedSeq = (expectedSeq + 2 + 0x10000) & 0xffff;
		pendingCount--;
		return true;
	}

	/**
	 * Maps a data sequence to a slot, or -1 when it is 1 to 999 behind expectedSeq: with
	 * expectedSeq 200, seq 100 gives delta 65436, which exceeds 64536.
	 */
	private int seqToSlot(int seq) {
		int delta = (seq - expectedSeq + 0x10000) & 0xffff;
		int index = delta / 2;
		if (delta > 64536) {
			return -1;
		}
		// Past the end, oldest slots are retired until seq fits the last slot: expectedSeq 100 and
		// seq 900 give index 400, one skipHead, then slot head+399.
		if (index >= 400) {
			int i, loss = index + 1 - 400;
			for (i = 0; i < loss; i++) {
				if (!skipHead()) {
					break;
				}
			}
			// a fully completed skip leaves no discontinuity
			if (i == loss) {
				i = index - 400;
			}
			// If the queue emptied first, the sequences that were never queued are counted as
			// missed and added to the burst.
			if (i != index - 400) { // discontinuity
				index -= 400 + i;
				totalCount += index; // data frames
				missedCount += index;
				if (!inBurst) {
					inBurst = true;
				}
				burstLength += index;
			}
			index = 399;
			expectedSeq = (seq - 800 + 2 + 0x10000) & 0xffff;
		}
		// pendingCount stretches to cover this slot, so skipped slots before it count as pending
		// but empty.
		int slot = (head + index) % 400;
		index++;
		if (index > pendingCount) {
			pendingCount = index;
		}
		return slot;
	}

	/**
	 * Returns true for data packets, stored or dropped, and false for FEC packets.
	 */
	public final boolean receivePacket(ProtoPacket packet) {
		byte isData = (byte) (packet.getType() & 255);
		long now = (long) SystemClock.uptimeMillis();
		if (lastCheckTime == -1) {
			lastCheckTime = now;
		} else if (lastCheckTime + 500 < now) {
			staleSeq = VideoEngine.player.getCurrentFrameSeq() - 5;
			if (staleSeq != -1) {
				int probe = head;
				for (int i = 0; i < 400; i++) {
					if (isQueueEmpty()) {
						break;
					}
					// The sweep stops at the first filled slot that is not stale; empty slots only
					// move the probe on.
					if (dataSlots[probe] != null && dataSlots[probe].ready
							&& dataSlots[probe].packet != null) {
						if (dataSlots[probe].packet.timestamp < staleSeq) {
							int j = head;
							while (j != probe) {
								skipHead();
								j = head;
							}
							head = probe;
							skipHead(); 
						} else {
							break; // fail early assumption
						}
					} else {
						probe = nextIndex(probe);
					}
				}
			}
			lastCheckTime = now;
		}
		if (isData != 0) { // data frame
			if (packet.timestamp < staleSeq) {
				return true;
			}
			int dataSlot = seqToSlot(packet.sessionId);
			if (dataSlot == -1) {
				return true;
			}
			if (dataSlots[dataSlot] == null) {
				dataSlots[dataSlot] = new DataSlot(this);
			}
			// Each arrival, duplicates included, is counted under one kind: compressed first, then
			// checked, then plain.
			if (packet.isCompressed()) {
				dataSlots[dataSlot].flagHCount++;
			} else if (packet.checked) {
				dataSlots[dataSlot].flagGCount++;
			} else {
				dataSlots[dataSlot].plainCount++;
			}
			if (dataSlots[dataSlot].ready) {
				return true;
			}
			dataSlots[dataSlot].ready = true;
			dataSlots[dataSlot].packet = packet;
			dataSlots[dataSlot].payload = pool.adjust(packet.body);
			// The set is copied because tryRecover may release FEC packets and so edit it.
			if (!dataSlots[dataSlot].linkedFecSeqs.isEmpty()) {
				Object[] test = dataSlots[dataSlot].linkedFecSeqs.toArray();
				for (int i = 0; i < test.length; i++) {
					int num = (Integer) test[i];
					FecPacket cp = fecSlots[num % 400];
					if (cp == null || cp.seq != num) {
						Logger.error("yy-fec", 
								"check normal data frame seq " + dataSlots[dataSlot].packet.timestamp
								+ " index " + (int) dataSlots[dataSlot].packet.getAckFlags()
								+ " fec has been removed " + num);
						continue;
					}
					tryRecover(cp);
				}
			}
			return true;
		} else if (packet.getExt() > 0) { // useful fec packet
			int stored = nextFecSeq % 400;
			if (fecSlots[stored] == null) {
				fecSlots[stored] = new FecPacket(this);
			} else if (fecSlots[stored].seq != -1) {
				Logger.error("yy-stat", "fec seat is not enough org seq " + fecSlots[stored].seq + 
						", new seq " + nextFecSeq);
				releaseFec(fecSlots[stored]);
			}
			fecSlots[stored].seq = nextFecSeq;
			fecSlots[stored].packet = packet;
			populateSeqs(fecSlots[stored]);
			nextFecSeq++;
		} else {
			Logger.error("yy-fec", "fec packet but no fec data seq " + packet.sessionId);
			pool.giveBack(packet.body);
			packet.body = null;
		}
		return false;
	}

	/**
	 * Covered sequences follow from the header deltas, each relative to the previous, starting at
	 * the FEC packet's sessionId: 10 with deltas 2 and 4 gives 12 and 16.
	 */
	private void populateSeqs(FecPacket cfp) {
		int len = cfp.packet.getExt();
		((Buffer) cfp.packet.body).rewind();
		fecCodec.readHeader(cfp.packet.body, len, 0);
		int lastSeq = cfp.packet.sessionId;
		for (int i = 0; i < len; i++) {
			lastSeq = (lastSeq + fecCodec.deltas[i] + 0x10000) & 0xffff;
			cfp.linkedSeqs.add(lastSeq);
		}
		tryRecover(cfp);
	}

	/**
	 * Returns true when the FEC packet was used or dropped, false when it stays linked to its
	 * covered slots.
	 */
	private boolean tryRecover(FecPacket cfp) {
		int[] linked = new int[cfp.linkedSeqs.size()];
		int last = 0, count = 0, index = 0;
		for (Iterator<Integer> itr = cfp.linkedSeqs.iterator(); itr.hasNext();) {
			int seq = itr.next();
			int slot = seqToSlot(seq);
			linked[index++] = slot;
			// A covered sequence that is too old, or filled but without payload, makes the FEC
			// packet unusable; count -1 forces its release.
			if (slot == -1) {
				Logger.error("yy-fec", 
						"head " + head + " startseq " + expectedSeq);
				Logger.error("yy-fec", 
						"packet " + (seq & 0xffff)
						+ " is not in queue but fec " + (cfp.packet.sessionId & 0xffff) + " refers ");
				count = -1;
				break;
			}
			if (dataSlots[slot] == null) {
				dataSlots[slot] = new DataSlot(this);
			}
			if (!dataSlots[slot].ready) {
				last = seq;
			} else if (dataSlots[slot].payload == null) {
				Logger.error("yy-fec", 
						"packet " + (seq & ~0)
						+ " is removed but fec " + (cfp.packet.sessionId & ~0) + " refers ");
				count = -1;
				break;
			} else {
				continue;
			}
			count++;
		}

		// None missing leaves nothing to rebuild; one missing is rebuilt from the others; more
		// must wait for later data.
		if (count <= 0) {
			releaseFec(cfp);
			return true;
		} else if (count == 1) {
			ProtoPacket p = recoverPacket(cfp, linked, last);
			releaseFec(cfp);
			if (p != null) {
				VideoEngine.player.onParsedPacket(p, 0);
			}
			return true;
		}

		for (int j = 0; j < linked.length; j++) {
			dataSlots[linked[j]].linkedFecSeqs.add(cfp.seq);
		}
		return false;
	}

	/*
	 * @pre only one in this, linked lost, and other in should have been filled
	 */
	private ProtoPacket recoverPacket(FecPacket cfp, int[] linked, int lostid) {
		// The body after the header is the XOR of all covered packets; XORing each present payload
		// and header field out leaves the lost packet's values.
		ProtoPacket packet = cfp.packet;
		int cfpLen = packet.body.limit();
		fecCodec.readHeader(packet.body, packet.getExt(), 1);
		int headLen = FecHeader.headerSize(packet.getExt());
		int bodyLen = cfpLen - headLen;
		// A header or body length outside the 1400-byte scratch aborts recovery.
		if (headLen < 0 || bodyLen < 0 || bodyLen > payloadScratch.length) {
			((Buffer) packet.body).rewind();
			Logger.error("yy-fec", "fec packet length " + cfpLen + " header " + headLen
					+ " out of range, seq " + (packet.sessionId & 0xffff));
			return null;
		}
		((Buffer) packet.body).position(headLen);
		packet.body.get(payloadScratch, 0, bodyLen);
		byte[] parity = payloadScratch;
		((Buffer) packet.body).rewind();

		for (int j = 0; j < linked.length; j++) {
			int el = linked[j], len;
			if (dataSlots[el] == null || dataSlots[el].payload == null) {
				continue;
			}
			len = dataSlots[el].payload.limit();
			if (len > parityScratch.length) {
				Logger.error("yy-fec", "data frame length " + len + " out of range for fec "
						+ (packet.sessionId & 0xffff));
				return null;
			}
			dataSlots[el].payload.get(parityScratch, 0, len);
			((Buffer) dataSlots[el].payload).rewind();
			ProtoPacket elem = dataSlots[el].packet;
			byte elemFlags = (byte) (elem.getFlags() & 0x30);
			fecCodec.xorLength ^= len;
			fecCodec.xorFlags ^= elem.getType();
			fecCodec.xorTimestamp ^= elem.timestamp;
			fecCodec.xorSeq ^= elem.header;
			fecCodec.xorExtra = (byte) (elem.getAckFlags() ^ fecCodec.xorExtra);
			fecCodec.xorType ^= elemFlags;
			for (int i = 0; i < len; i++) {
				parity[i] ^= parityScratch[i];
			}
			Logger.debug("yy-fec", 
					"restore one packet elem" + " frameseq "
					+ dataSlots[el].packet.timestamp + ", index "
					+ (int) dataSlots[el].packet.getAckFlags() + ", len " + len + ", linkseq "
					+ (dataSlots[el].packet.getAckTimeShort() & 0xffff));
		}

		if (fecCodec.xorLength < 0 || fecCodec.xorLength > parity.length) {
			Logger.error("yy-fec", "restored len " + (int) fecCodec.xorLength
					+ " out of range, seq " + (lostid & 0xffff));
			return null;
		}

		ProtoPacket recovered = new ProtoPacket();
		recovered.checked = true;
		recovered.version = packet.version;
		recovered.setType(fecCodec.xorFlags);
		if (packet.isAcked()) {
			recovered.markAck();
		}
		if (packet.hasAckTime()) {
			recovered.markPresent();
		}
		recovered.sessionId = (short) (lostid & 0xffff);
		recovered.timestamp = fecCodec.xorTimestamp;
		recovered.header = fecCodec.xorSeq; 
		// Bits 0x10 and 0x20 of the restored flags decide whether ack flags and the extended mark
		// are set.
		if ((fecCodec.xorType & 0x10) > 0) {
			recovered.setAckFlags(fecCodec.xorExtra);
		}
		if ((fecCodec.xorType & 0x20) > 0) {
			recovered.markExtended();
		}
		recovered.body = pool.borrow();
		((Buffer) recovered.body).clear();
		if (fecCodec.xorLength > recovered.body.remaining()) {
			pool.giveBack(recovered.body);
			recovered.body = null;
			Logger.error("yy-fec", "restored len " + (int) fecCodec.xorLength
					+ " exceeds buffer, seq " + (lostid & 0xffff));
			return null;
		}
		recovered.body.put(parity, 0, fecCodec.xorLength);
		((Buffer) recovered.body).flip();

		Logger.info("yy-fec", 
				"restore one packet frame seq " + fecCodec.xorTimestamp
				+ ", index " + (int) fecCodec.xorExtra + ", frametype "
				+ (int) fecCodec.xorFlags + ", seq " + ((lostid & 0xffff) + "") + ", restored len "
				+ (int) fecCodec.xorLength);
		return recovered;
	}

	/**
	 * Unlinks this FEC packet from each covered slot, then frees it; mapping goes through
	 * seqToSlot, which can move the window too.
	 */
	final void releaseFec(FecPacket cfp) {
		for (Iterator<Integer> itr = cfp.linkedSeqs.iterator(); itr.hasNext();) {
			int slot = seqToSlot(itr.next());
			if (slot != -1 && dataSlots[slot] != null) {
				dataSlots[slot].linkedFecSeqs.remove(cfp.seq);
			}
		}
		cfp.reset();
	}
}
