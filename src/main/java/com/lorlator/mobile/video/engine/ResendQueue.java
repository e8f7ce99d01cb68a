/*
 * Finds gaps in the incoming 16-bit sequence numbers and keeps a list of missing sequences, which
 * ResendTask re-requests every 40 ms on the shared daemon thread. addPacket measures each
 * sessionId against lastSeq with wrap-around. A forward move of up to 1000 queues the gaps, a
 * packet up to 1000 behind only updates server-held flags, and a larger jump either way clears the
 * list. Missing sequences are counted in steps of 2. Every access to entries locks the list
 * itself, including ResendTask's walk.
 */
package com.lorlator.mobile.video.engine;

import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.packet.KeepAlivePacket;
import com.lorlator.mobile.video.packet.ProtoPacket;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ResendQueue {
	/**
	 * Scratch fields that ResendTask fills and serialises for each request; they are locked while
	 * in use.
	 */
	KeepAlivePacket stats;
	/**
	 * Gives the current frame sequence that decides when an entry is too late to request.
	 */
	VideoPlayer frameSource;
	Handler handler;
	Runnable task;

	/**
	 * Counts entries dropped by list overflow, dropStale or ResendTask expiry; clearing on a large
	 * jump is not counted.
	 */
	int droppedCount;
	int resentCount;
	/**
	 * Counts first requests of entries that markInServer has not reset.
	 */
	int resendHits;
	/**
	 * ResendPacket entries, newest at the front because new gaps are inserted at index 0.
	 */
	LinkedList entries;

	private int lastSeq;
	private int lastFrameSeq;
	private boolean restoring;
	private SparseArray frameSlots;

	private int minFrameSeq;
	private int maxFrameSeq;

	public ResendQueue(VideoPlayer source) {
		droppedCount = 0;
		resentCount = 0;
		resendHits = 0;
		entries = new LinkedList();
		lastSeq = -1;
		lastFrameSeq = -1;
		stats = new KeepAlivePacket();
		restoring = false;
		frameSlots = new SparseArray();
		minFrameSeq = 0;
		maxFrameSeq = 0;
		frameSource = null;
		handler = null;
		task = null;
		frameSource = source;
		handler = new Handler(SharedThreads.getLooper());
		task = new ResendTask(this);
		// Schedules the first ResendTask run; the task then reschedules itself.
		handler.postDelayed(task, 40L);
	}

	public final int getDroppedCount() {
		return droppedCount;
	}

	public final int getResendHits() {
		return resendHits;
	}

	public final int getResentCount() {
		return resentCount;
	}

	public final void addPacket(ProtoPacket protopacket) {
		if (restoring) {
			if (protopacket.timestamp >= minFrameSeq) {
				if (protopacket.timestamp > maxFrameSeq)
					maxFrameSeq = protopacket.timestamp;
				if (frameSlots.indexOfKey(protopacket.timestamp) < 0)
					frameSlots.put(protopacket.timestamp,
							new FrameSlot(this));
				FrameSlot frameslot = (FrameSlot) frameSlots.get(protopacket.timestamp);
				if (protopacket.hasAckFlags()) {
					if (frameslot.entriesBySeq == null)
						frameslot.entriesBySeq = new TreeMap();
					if (frameslot.entriesBySeq.get((int) protopacket.getAckFlags()) == null) {
						ResendEntry resendentry = new ResendEntry(this);
						resendentry.seq = protopacket.sessionId;
						resendentry.flags = protopacket.getExtFlags();
						resendentry.frameSeq = protopacket.getSeq();
						frameslot.entriesBySeq.put((int) protopacket.getAckFlags(),
								resendentry);
					}
				} else if (frameslot.single == null) {
					ResendEntry resendentry1 = new ResendEntry(this);
					resendentry1.seq = protopacket.sessionId;
					resendentry1.flags = protopacket.getExtFlags();
					resendentry1.frameSeq = protopacket.getSeq();
					frameslot.single = resendentry1;
				}
				if (protopacket.getType() == 1)
					restore(protopacket);
			}
		} else if (lastSeq == -1) {
			// The first packet only sets the baseline, since no gap can be measured yet.
			lastSeq = protopacket.sessionId;
			lastFrameSeq = protopacket.timestamp;
		} else {
			// sequence numbers wrap at 16 bits
			int i = 0xffff & ((0x10000 + protopacket.sessionId) - lastSeq);
			// i is the forward distance from lastSeq and j the backward one, both mod 65536.
			// Example: lastSeq 100 and sessionId 98 give j = 2, a late packet that only updates
			// flags.
			int j = 0xffff & ((0x10000 + lastSeq) - protopacket.sessionId);
			// A duplicate (j = 0) also lands here and never moves lastSeq.
			if (j <= 1000) {
				markInServer(protopacket.sessionId, protopacket.getExtFlags());
			} else if (i > 1000) {
				synchronized (entries) {
					entries.clear();
				}
				Logger.debug("yy-resend", "clear queue");
				lastSeq = protopacket.sessionId;
				lastFrameSeq = protopacket.timestamp;
			} else {
				// Order matters: old entries are pruned, then flags update the existing entries,
				// then new gaps are added from the old lastSeq before it moves.
				dropStale(protopacket.sessionId);
				markInServer(protopacket.sessionId,
						protopacket.getExtFlags());
				// Example: lastSeq 100 and sessionId 110 give i = 10 and lossCount (10-1)/2 = 4,
				// so entries 102, 104, 106 and 108 are queued. A forward move of more than 60
				// queues nothing.
				if (i <= 60) {
					int k = i - 1;
					int l = k / 2;
					addResendEntries(protopacket.getSeq(),
							protopacket.timestamp, protopacket.getExtFlags(), l);
				}
				lastSeq = protopacket.sessionId;
				lastFrameSeq = protopacket.timestamp;
			}
		}
	}

	private void addResendEntries(int frameSeq, int nextFrameSeq, byte flags, int lossCount) {
		boolean flag = true;

		// Over 30 is logged and skipped; through addPacket lossCount is at most 29.
		if (lossCount > 30)
			Logger.warn(
					"yy-resend",
					(new StringBuilder()).append("too much resend num, ignore")
							.append(" frameseq ")
							.append(nextFrameSeq)
							.append(" loss ")
							.append(lossCount)
							.toString());
		else {
			// The first entry tests bit lossCount-1 and the last tests bit 0. Example: lossCount 4
			// with flags 0b0101 marks 104 and 108 in server, but not 102 and 106.
			int mask = 1 << lossCount;
			int sequence = lastSeq;
			int i = 0;
			long time = SystemClock.uptimeMillis();
			while (i < lossCount) {
				int j;
				mask >>= 1;
				j = 0xffff & (65536 + (sequence + 2));
				ResendPacket resendPacket = new ResendPacket();
				resendPacket.seq = j;
				resendPacket.frameSeq = frameSeq;
				if ((mask & flags) != 0)
					flag = true;
				else
					flag = false;
				resendPacket.inServer = flag;
				resendPacket.nextFrameSeq = nextFrameSeq;
				// Starting from now makes ResendTask wait a full timeout before the first request.
				resendPacket.sentTime = (int) time;
				if (!resendPacket.inServer)
					Logger.debug("yy-resend",
							(new StringBuilder())
									.append("downlink resend seq=")
									.append(resendPacket.seq)
									.append(", sendCount=")
									.append(resendPacket.resendTimes)
									.append(" not in server ")
									.toString());
				synchronized (entries) {
					// Caps the list at 61 entries; the oldest, at the end, is dropped and counted.
					if (entries.size() > 60) {
						entries.removeLast();
						droppedCount = 1 + droppedCount;
					}
					entries.add(0, resendPacket);
				}
				i++;
				sequence = j;
			}
		}
	}

	/**
	 * Works from the oldest end and stops at the first entry no more than 1000 behind latestSeq.
	 */
	private void dropStale(int latestSeq) {
		synchronized (entries) {
			while (!entries.isEmpty()) {
				ResendPacket resendpacket = (ResendPacket) entries
						.getLast();
				if ((0xffff & (latestSeq + 0x10000 - resendpacket.seq)) <= 1000)
					break;
				Logger.info(
						"yy-resend",
						String.format("remove lastseq %d, curseq %d",
								new Object[] {
										Integer.valueOf(resendpacket.seq),
										Integer.valueOf(latestSeq) }));
				entries.removeLast();
				droppedCount = 1 + droppedCount;
			}
		}
	}

	/**
	 * Scans newest first; flags bit n means the sequence 2(n+1) behind latestSeq is held by the
	 * server. Example: latestSeq 110 reads bit 0 for entry 108 and bit 1 for 106.
	 */
	private void markInServer(int latestSeq, int flags) {
		int diff;
		synchronized (entries) {
			Iterator<ResendPacket> iterator = entries.iterator();
			do {
				ResendPacket resendpacket;
				if (iterator.hasNext()) {
					resendpacket = iterator.next();
				} else
					return;
				diff = 0xffff
						& (latestSeq + (0x10000 - resendpacket.seq));
				// Entries ahead of latestSeq wrap to a distance over 1000 and are skipped.
				if (diff > 1000)
					continue;
				int i = diff / 2;
				// The flags cover only eight earlier sequences, and entries further back in the
				// list are older, so the scan stops.
				if (i > 8)
					break;
				int j;
				// A distance of 0 or 1 means this packet itself arrived, so its entry is removed.
				if (i == 0)
					iterator.remove();
				j = i - 1;
				if ((flags & (1 << j)) != 0 && !resendpacket.inServer) {
					resendpacket.inServer = true;
					// An entry that was already requested gets a fresh count under the in-server
					// budget and no longer counts toward resendHits.
					if (resendpacket.resendTimes > 0)
						resendpacket.fromResend = true;
					resendpacket.resendTimes = 0;
				}
			} while (true);
		}
	}

	private void restore(ProtoPacket protopacket) {
		Logger.info(
				"yy-resend",
				(new StringBuilder())
						.append("downlink restore resend frameSeq ")
						.append(protopacket.timestamp)
						.append(", seq ")
						.append((int) protopacket.sessionId)
						.append(", lastSeq ")
						.append(lastSeq)
						.append(", lastFrameSeq ")
						.append(lastFrameSeq)
						.toString());
		restoring = false;
		int k;
		if (protopacket.timestamp < lastFrameSeq)
			k = lastFrameSeq;
		else {
			k = protopacket.timestamp;
			boolean flag = false;
			if (k > 0) {
				// take the last sequence of the nearest earlier cached frame as base
				for (int i = protopacket.timestamp - 1; i >= lastFrameSeq; i--) {
					if (frameSlots.indexOfKey(i) >= 0) {
						FrameSlot frameslot = (FrameSlot) frameSlots.get(i);
						if (frameslot.single == null) {
							int j = frameslot.entriesBySeq.size();
							lastSeq = ((ResendEntry) (frameslot.entriesBySeq
									.values().toArray()[j - 1])).seq;
						} else {
							lastSeq = frameslot.single.seq;
						}
						flag = true;
						break;
					}
				}
			}
			if (!flag)
				lastSeq = -1;
		}

		for (; k <= maxFrameSeq; k++) {
			if (frameSlots.indexOfKey(k) >= 0) {
				FrameSlot frameslot2 = (FrameSlot) frameSlots.get(k);
				if (frameslot2.single == null) {
					for (Map.Entry entry : (Set<Map.Entry>) frameslot2.entriesBySeq.entrySet())
						restoreEntry((ResendEntry) entry.getValue(), k);
				} else {
					restoreEntry(frameslot2.single, k);
				}
			}
		}

		frameSlots.clear();
	}

	private void restoreEntry(ResendEntry entry, int frameSeq) {
		if (lastSeq == -1) {
			lastSeq = entry.seq;
			lastFrameSeq = frameSeq;
		} else {
			markInServer(entry.seq, entry.flags);
			int i = 0xffff & (entry.seq + (0x10000 - lastSeq));
			int j = i / 2 - 1;
			if (j > 0) {
				Logger.debug(
						"yy-resend",
						(new StringBuilder())
								.append("downlink handleCachedEntry seq ")
								.append(entry.seq).append(", lastseq ")
								.append(lastSeq).toString());
				addResendEntries(entry.frameSeq, frameSeq, entry.flags, j);
			}
			lastSeq = entry.seq;
			lastFrameSeq = frameSeq;
		}
	}
}
