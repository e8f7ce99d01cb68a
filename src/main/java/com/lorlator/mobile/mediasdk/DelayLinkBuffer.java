/*
 * Keeps a sliding window of per-sequence timing slots for received packets and estimates network
 * jitter from them. The slots sit in a circular array addressed by sequence/2 relative to
 * popCount, which is the sequence index of the slot at headIndex. put() claims and classifies one
 * slot per packet and pops the head so fewer than linkDelaySlots slots stay buffered. addPacket()
 * then stamps the send and arrival times and, for reference packets, the delay change against the
 * previous reference; calcJitterDelay() scans backward over those deltas. put() has to run before
 * addPacket() for the same packet, because addPacket refuses sequences outside the buffered range.
 */
package com.lorlator.mobile.mediasdk;

import android.os.SystemClock;
import com.lorlator.mobile.util.Logger;

public class DelayLinkBuffer {
	private int packetPeriod;
	private int headIndex;
	private int bufferedCount;
	private int linkDelaySlots;
	private int capacity;
	private DelaySlot[] slots;
	private boolean originInit;
	private int popCount;
	/**
	 * Slot of the last packet used as a timing reference, or -1 when there is none.
	 */
	private int lastMarkIndex;
	/**
	 * Counts consecutive packets that arrive 200 or more indices behind the origin; 20 in a row
	 * are taken as a sequence restart.
	 */
	private int rollBackTimes;
	private boolean firstPop;
	private int lastSeqMark;
	private int[] delayHistogram;
	private int playedFrames;
	private int retransmitCount;
	private int duplicateCount;
	/**
	 * Cap on the number of timed slots counted in one calcJitterDelay scan.
	 */
	private static int maxPopPerCall = 10;

	public DelayLinkBuffer(int windowMs, int period) {
		// Defaults used when period is 0 are 125 window slots and 250 capacity; otherwise, for
		// example, 5000 ms at 20 ms gives 250 and 500.
		this.linkDelaySlots = 125;
		this.capacity = 250;
		this.slots = null;
		this.originInit = false;
		this.firstPop = false;
		this.delayHistogram = new int[7];
		this.retransmitCount = 0;
		this.duplicateCount = 0;
		this.lastMarkIndex = -1;
		this.rollBackTimes = 0;
		if (period != 0) {
			this.packetPeriod = period;
			this.linkDelaySlots = windowMs / period;
			this.capacity = this.linkDelaySlots * 2;
			Logger.debug("yy-jitter", "window=" + windowMs + ",packetPeriod=" + period + ",linkDelaySize=" + this.linkDelaySlots);
		}

		this.slots = new DelaySlot[this.capacity];
		for (int i = 0; i < this.capacity; i++) {
			this.slots[i] = new DelaySlot(this, (byte) 0);
		}
	}

	// 0: stored, 1: out of order, 2: too far ahead of the head
	private int insertAt(int seq, VoicePacket packet) {
		// A packet behind the origin is refused as out of order, unless it is the 20th in a row at
		// least 200 indices back; in that case everything is cleared and the origin restarts at
		// that packet.
		boolean duplicate = false;
		int result = 0;

		if (this.originInit) {
			int delta = seq - this.popCount;
			if (delta < 0) {
				if (-delta >= 200) {
					this.rollBackTimes++;
					Logger.info("yy-jitter", "rollBackSeq=" + seq * 2 + ",headSeq=" + this.slots[this.headIndex].seq + ",times=" + this.rollBackTimes);
					if (this.rollBackTimes == 20) {
						this.rollBackTimes = 0;
						Logger.info("yy-jitter", "start roll back now");
						reset();
						this.popCount = seq;
						this.originInit = true;
						duplicate = false;
					} else {
						duplicate = true;
					}
				} else {
					this.rollBackTimes = 0;
					duplicate = true;
				}
			} else {
				this.rollBackTimes = 0;
				duplicate = false;
			}

			if (duplicate) {
				Logger.info("yy-jitter", "disorder,curSeq=" + packet.sequence + ",origin=" + this.popCount);
				return 1;
			}
		}

		int insertIndex = seq - this.popCount;
		// An empty buffer adopts this packet as the new origin at the head.
		if (this.bufferedCount == 0) {
			this.popCount = seq;
			this.originInit = true;
			insertIndex = 0;
		}

		// Past the end of the array, a jump of more than 3000 indices restarts the buffer at this
		// packet; smaller overruns return 2 so that put() pops heads first.
		if (insertIndex >= this.capacity) {
			if (insertIndex > 3000) {
				reset();
				this.popCount = seq;
				this.originInit = true;
				Logger.info("yy-jitter", "MAX_DROPOUT,initOrigin:" + this.popCount);
				insertIndex = 0;
			} else {
				Logger.info("yy-jitter", "LINK_PUT_TOO_MANY,distance=" + insertIndex + ",curSeq=" + packet.sequence + ",origin=" + this.popCount);
				return 2;
			}
		}

		int tail = (this.headIndex + insertIndex) % this.capacity;
		DelaySlot slot = this.slots[tail];
		// A repeat of the slot's sequence counts as a duplicate only when the packet carries
		// extended flags.
		if (slot.seq == packet.sequence) {
			if (VoicePacket.hasExtendedFlags(packet)) {
				this.duplicateCount++;
			}
		} else {
			slot.seq = packet.sequence;
		}

		// At most one counter is bumped, chosen by the first matching test; a packet with any bit
		// from 7 upward set and bit value 4 set, which is neither FEC nor marked, bumps none.
		if (VoicePacket.hasExtendedFec(packet)) {
			slot.normalCount++;
		} else if ((packet.flags & -128) != 0 && packet.isFec) {
			slot.dupCount++;
		} else if (packet.marked) {
			slot.lateCount++;
		} else if ((packet.flags & -128) != 0 && (packet.flags & 4) == 0 && !packet.isFec && !packet.marked) {
			slot.lostCount++;
		} else {
			boolean empty = true;
			if ((packet.flags & -128) != 0) {
				empty = false;
			}
			if (empty) {
				slot.emptyCount++;
			}
		}

		slot.pending = 0;
		// The buffered span only grows, extending to cover this index; for example, popCount 100
		// with 3 buffered and seq 105 makes it 6. Filling an earlier gap leaves it unchanged.
		if (this.popCount + this.bufferedCount <= seq) {
			this.bufferedCount = insertIndex + 1;
		}

		return result;
	}


	public final synchronized void put(VoicePacket packet) {
		if (VoicePacket.hasExtendedFlags(packet)) {
			this.retransmitCount++;
		}

		int seq = packet.sequence / 2;
		int state = insertAt(seq, packet);
		while (state == 2) {
			// Pops just enough heads to bring seq inside the array; for example, seq 1150,
			// popCount 600 and capacity 500 pop 51. If the buffer empties first, the retry starts
			// a new origin.
			int pops = seq - this.popCount - this.capacity + 1;
			assert pops > 0;
			for (int i = 0; i < pops; i++) {
				Logger.info("yy-jitter", "TooMany,seq=" + this.slots[this.headIndex].seq);
				if (popHead() == -1) {
					Logger.info("yy-jitter", "TooMany, buffer empty");
					break;
				}
			}
			state = insertAt(seq, packet);
		}

		// Keeps the buffered span below linkDelaySlots, which leaves the other half of the array
		// as room for packets that run ahead.
		while (this.bufferedCount >= this.linkDelaySlots) {
			popHead();
		}
	}

	public final int[] getDelayHistogram() {
		return this.delayHistogram;
	}

	public final int getPlayedFrames() {
		return this.playedFrames;
	}

	public final int getRetransmitCount() {
		return this.retransmitCount;
	}

	public final int getDuplicateCount() {
		return this.duplicateCount;
	}

	/**
	 * Returns -1 when nothing is buffered; otherwise it clears the head slot and advances both
	 * origin and head by one.
	 */
	private int popHead() {
		if (this.bufferedCount <= 0) {
			return -1;
		}

		int seq = this.slots[this.headIndex].seq;
		// Only slots with a non-zero lostCount feed playedFrames and the gap histogram, using the
		// same next-expected baseline of seq + 2.
		if (this.slots[this.headIndex].lostCount > 0 && this.slots[this.headIndex].lostCount > 0) {
			if (this.firstPop) {
				this.playedFrames++;
				if (seq > this.lastSeqMark) {
					JitterStats.recordHistogram(seq, this.lastSeqMark, this.delayHistogram);
				}
				this.lastSeqMark = seq + 2;
			} else {
				this.firstPop = true;
				this.lastSeqMark = seq + 2;
			}
		}

		clearSlot(this.headIndex);
		this.popCount++;
		this.headIndex = (this.headIndex + 1) % this.capacity;
		this.bufferedCount--;
		return 0;
	}

	private void clearSlot(int index) {
		this.slots[index].dupCount = 0;
		this.slots[index].lateCount = 0;
		this.slots[index].pending = 1;
		this.slots[index].lostCount = 0;
		this.slots[index].normalCount = 0;
		this.slots[index].emptyCount = 0;
		this.slots[index].seq = -1;
		this.slots[index].jitterDelta = -1;
		this.slots[index].visited = false;
		this.slots[index].filled = false;
	}

	/**
	 * Clears all slots and origin state but keeps retransmitCount, duplicateCount, playedFrames
	 * and the histogram; the caller sets popCount afterwards.
	 */
	private void reset() {
		this.firstPop = false;
		this.originInit = false;
		this.headIndex = 0;
		this.bufferedCount = 0;
		this.lastMarkIndex = -1;
		for (int i = 0; i < this.capacity; i++) {
			clearSlot(i);
		}
	}

	public final synchronized void addPacket(VoicePacket packet, boolean lastInBurst) {
		// Ignored until put() has set an origin.
		if (!this.originInit) {
			Logger.info("yy-jitter", "linkAdd,expection,initOrigin=false");
			return;
		}

		int seq = packet.sequence / 2;
		int delta = seq - this.popCount;
		int index = (this.headIndex + delta) % this.capacity;
		int maxIndex = (this.headIndex + this.bufferedCount - 1) % this.capacity;
		// The slot index wraps around, so sequences before the head or after the last buffered
		// slot are refused rather than written into another slot.
		if (delta < 0 || packet.sequence < this.slots[this.headIndex].seq || packet.sequence > this.slots[maxIndex].seq) {
			Logger.info("yy-jitter", "linkAdd,out of delayArray,seq=" + packet.sequence + ",headSeq=" + this.slots[this.headIndex].seq + ",maxSeq=" + this.slots[maxIndex].seq);
			return;
		}

		// A reference a full array or more of sequence indices away would point at a reused slot,
		// so it is dropped and this packet can become the first reference again.
		if (this.lastMarkIndex != -1 && Math.abs(packet.sequence - this.slots[this.lastMarkIndex].seq) / 2 >= this.capacity) {
			Logger.info("yy-jitter", "linkAdd,expection,overflow");
			this.lastMarkIndex = -1;
		}

		this.slots[index].sendTime = packet.timestamp;
		this.slots[index].arrivalTime = (int) SystemClock.uptimeMillis();
		this.slots[index].jitterDelta = -1;
		this.slots[index].visited = false;
		// Only unmarked packets for which the caller passed lastInBurst become references. Each
		// one gets the absolute value of send-time change minus arrival-time change against the
		// previous reference; for example, sends 1000 and 1040 arriving at 5000 and 5065 give 25.
		if (!packet.marked && lastInBurst) {
			if (this.lastMarkIndex != -1) {
				int diff = (this.slots[index].sendTime - this.slots[this.lastMarkIndex].sendTime) - (this.slots[index].arrivalTime - this.slots[this.lastMarkIndex].arrivalTime);
				int delay = Math.abs(diff);
				this.slots[index].jitterDelta = delay;
			}
			this.lastMarkIndex = index;
		}
		this.slots[index].filled = true;
	}

	/**
	 * Walks backward from the latest reference across the buffered span, looking only at filled
	 * slots. A slot is scored once the next older filled slot is found: the sequences missing
	 * between them, times packetPeriod, are added to its delta, and visited ensures this happens
	 * only once (seqs 210 and 204 add 2 periods). Gaps over 10 are ignored. Returns 1.5 times the
	 * largest score among up to 10 timed slots (60 gives 90), or 0 when there is no reference.
	 */
	public final synchronized int calcJitterDelay() {
		if (this.lastMarkIndex < 0) {
			return 0;
		}

		int maxDelay = 0;
		int index = this.lastMarkIndex;
		int remaining = this.bufferedCount;
		int prevIndex = -1;
		int processed = 0;

		while (processed < maxPopPerCall && remaining > 0) {
			if (this.slots[index].filled) {
				if (prevIndex != -1) {
					if (prevIndex != -1 && this.slots[prevIndex].jitterDelta != -1 && !this.slots[prevIndex].visited) {
						int gap = ((this.slots[prevIndex].seq - this.slots[index].seq) / 2) - 1;
						gap = (gap + this.capacity) % this.capacity;
						if (gap < 0 || gap > 10) {
							gap = 0;
						}
						DelaySlot slot = this.slots[prevIndex];
						slot.jitterDelta += gap * this.packetPeriod;
						this.slots[prevIndex].visited = true;
					}

					if (this.slots[prevIndex].jitterDelta > maxDelay) {
						maxDelay = this.slots[prevIndex].jitterDelta;
					}

					if (this.slots[prevIndex].jitterDelta != -1) {
						processed++;
					}
				}
				prevIndex = index;
			}

			index--;
			index = (index + this.capacity) % this.capacity;
			remaining--;
		}
		return maxDelay * 3 / 2;
	}
}
