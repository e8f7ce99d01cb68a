/*
 * Queues outgoing video packets in a 40-slot ring and emits them into output, adding XOR parity
 * packets. addPacket appends a packet, and frameBegin loads the frame's mode and the flags last
 * given to setOutputState. decode or recover then drains the ring according to those flags, with
 * one parity per group of up to five, one per grid row and column, or none. computeParity builds
 * each parity payload and buildPacket wraps it in a packet. RecoveryHandler works on the same ring
 * fields directly.
 */
package com.lorlator.mobile.video.fec;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.pool.BufferPool;

public final class FecBuffer {
	int[] slotIndexes = new int[10];
	/**
	 * Ring of slots where head is the oldest queued packet and count is how many follow it;
	 * indexes wrap modulo 40.
	 */
	FecSlot[] slots = new FecSlot[20 * 2];
	int head = 0;
	int count = 0;
	/**
	 * Filled by the latest decode or recover call. outputCount restarts at 0 on each call, so read
	 * getOutputCount() entries before calling again.
	 */
	public ProtoPacket[] output = new ProtoPacket[60];
	int outputCount = 0;

	private SequentialHandler sequentialHandler = new SequentialHandler(this);
	private RecoveryHandler recoveryHandler = new RecoveryHandler(this);
	final BufferPool pool = new BufferPoolWrapper(this);
	FrameInfo frameInfo = new FrameInfo(this);
	FrameState inputState = new FrameState();
	// Grid shapes: a packet count above thresholds[k - 1] uses a rowCounts[k] x colCounts[k] grid.
	public static final int[] thresholds = new int[] {
		4, 6, 9, 12, 16, 20, 25,
	};
	public static final int[] rowCounts = new int[] {
		2, 2, 3, 3, 4, 4, 5,
	};
	public static final int[] colCounts = new int[] {
		2, 3, 3, 4, 4, 5, 5,
	};
	public static final int[] blockSizes = new int[] {
		4, 5, 6, 7, 8, 9, 10,
	};
	private byte[] buffer = new byte[1400];
	private int pending = 0;
	private byte[] scratch = new byte[1400];

	private FecHeader header = new FecHeader();
	public FecBuffer() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new FecSlot(this);
		}
	}

	// Protects the first n queued packets with a single parity packet.
	final void encodeGroup(int n) {
		for (int i = 0; i < n; i++) {
			slotIndexes[i] = (head + i + slots.length) % slots.length;
			FecSlot slot = slots[slotIndexes[i]];
			// Block size is ten times the group size, so a full group of five gets 50.
			slots[slotIndexes[i]].packet.fecBlockSize = n * 10;
			if (!slot.emitted) {
				output[outputCount++] = slot.packet;
				slot.emitted = true;
			}
		}
		ProtoPacket parityPacket = buildPacket(computeParity(slotIndexes, n));
		output[outputCount++] = parityPacket;
		// Dequeues the n slots and returns any pooled copy that RecoveryHandler made for them.
		for (int i = 0; i < n; i++) {
			FecSlot slot = slots[head];
			if (slot.allocated) {
				pool.giveBack(slot.buffer);
				slot.allocated = false;
			}
			slot.buffer = null;
			slot.packet = null;
			head = (head + 1 + slots.length) % slots.length;
		}
		count -= n;
	}

	// Lays the queued packets out in a grid and emits one parity packet per row and per column.
	final void encodeGrid(int n) {
		// Walks down to the highest level whose threshold n exceeds, then takes the next level. n
		// = 10 first exceeds 9 at level 2, giving level 3 and a 3 x 4 grid; n of 4 or less ends at
		// level 0.
		int level = thresholds.length - 2;
		while (true) {
			if (level < 0) {
				level = 0;
				break;
			}
			if (n > thresholds[level]) {
				level++;
				break;
			}
			level--;
		}
		int rows = rowCounts[level];
		int cols = colCounts[level];
		// Pads the queue with empty slots past its tail so the loops cover the whole grid; the
		// null packets in those slots are skipped.
		if (n < rows * cols) {
			count += rows * cols - n;
		}
		for (int i = 0; i < rows * cols; i++) {
			int index = (head + i + slots.length) % slots.length;
			if (slots[index].packet != null) {
				// Grid cells plus one parity per row and one per column, times ten: a 3 x 4 grid
				// gives 190.
				slots[index].packet.fecBlockSize = (rows * cols + rows + cols) * 10;
				if (!slots[index].emitted) {
					output[outputCount++] = slots[index].packet;
					slots[index].emitted = true;
				}
				int offset = (index - head + slots.length) % slots.length;
				// The slot that closes a row collects that row, and a slot in the last row
				// collects its column by stepping back cols places; each yields one parity packet.
				if ((offset + 1) % cols == 0) {
					for (int j = 0; j < cols; j++)
						slotIndexes[cols - 1 - j] = (index - j + slots.length) % slots.length;
					ProtoPacket parityPacket = buildPacket(computeParity(slotIndexes, cols));
					output[outputCount++] = parityPacket;
				}
				if (offset / cols + 1 == rows) {
					for (int j = 0; j < rows; j++)
						slotIndexes[rows - 1 - j] = (index - j * cols + slots.length) % slots.length;
					ProtoPacket parityPacket = buildPacket(computeParity(slotIndexes, rows));
					output[outputCount++] = parityPacket;
				}
			}
		}
		for (int i = 0; i < rows * cols; i++) {
			FecSlot slot = slots[head];
			if (slot.allocated) {
				pool.giveBack(slot.buffer);
				slot.allocated = false;
			}
			slot.buffer = null;
			slot.packet = null;
			head = (head + 1 + slots.length) % slots.length;
		}
		count -= rows * cols;
	}

	public final void addPacket(ProtoPacket packet) {
		// Appends at the tail and points buffer at the packet's raw bytes; with 40 packets already
		// queued, the new one overwrites the head.
		int index = (head + count + slots.length) % slots.length;
		slots[index].buffer = packet.raw;
		slots[index].packet = packet;
		slots[index].emitted = false;
		slots[index].allocated = false;
		count++;
	}

	/**
	 * Mode 1 drains the queue: with flag 2 in groups of at most five, with flag 1 in grids of at
	 * most 25, and otherwise without parity. Mode 2 goes to RecoveryHandler, which may keep
	 * packets queued.
	 */
	public final void decode() {
		outputCount = 0;
		if (frameInfo.mode == 1) {
			if ((inputState.flags & 2) > 0) {
				while (count > 5) {
					encodeGroup(5);
				}
				if (count > 0) {
					encodeGroup(count);
				}
			} else if ((inputState.flags & 1) > 0) {
				while (count > thresholds[6]) {
					encodeGrid(thresholds[6]);
				}
				if (count > 0) {
					encodeGrid(count);
				}
			} else {
				for (int i = 0; i < count; i++) {
					FecSlot slot = slots[head];
					if (!slot.emitted) {
						output[outputCount++] = slot.packet;
						slot.emitted = true;
					}
					slot.buffer = null;
					slot.packet = null;
					head = (head + 1 + slots.length) % slots.length;
				}
				count = 0;
			}
		} else if (frameInfo.mode == 2) {
			recoveryHandler.process();
		} else {
			Logger.error("media-fec", "unknown frame type " + frameInfo.mode);
		}
	}

	public final void recover() {
		outputCount = 0;
		if (frameInfo.mode == 1) {
			recoveryHandler.process();
		}
	}

	public final int getOutputCount() {
		return outputCount;
	}

	/**
	 * Flags given to setOutputState reach decode and RecoveryHandler only here, when they are
	 * copied into inputState at the next frame start.
	 */
	public final void frameBegin(final VideoFrameHeader frameHeader) {
		frameInfo.status = 1;
		frameInfo.mode = frameHeader.type;
		frameInfo.frameId = frameHeader.seq;
		frameInfo.length = frameHeader.pts;
		outputState.copyTo(inputState);
	}

	private FrameState outputState = new FrameState();
	public final void getOutputState(final FrameState frameState) {
		outputState.copyTo(frameState);
	}

	public final void setOutputState(final FrameState frameState) {
		frameState.copyTo(outputState);
	}

	// No handler changes the size, so it is returned as given.
	public final int selectHandler(int n) {
		return n;
	}

	/**
	 * Uses the pending and header values left by the computeParity call just before it, so the two
	 * calls must stay paired; header.base supplies the first protected packet's sessionId.
	 */
	private ProtoPacket buildPacket(byte[] payload) {
		ProtoPacket packet = new ProtoPacket();
		packet.version = frameInfo.status;
		packet.setType((byte) 0);
		packet.sessionId = header.base;
		packet.timestamp = 0;
		packet.header = 0;
		packet.setExt((byte) header.count);

		if (VideoEngine.getController().isP2pEnabled()) {
			packet.markAck();
			packet.setSeq(VideoEngine.getChannel().sequence);
		}
		if (VideoEngine.muted) {
			packet.markPresent();
			packet.setAckTime(0);
		}

		packet.raw = packet.serialize(payload, pending + FecHeader.headerSize(header.count), false, frameInfo.length);

		return packet;
	}

	/**
	 * For each slot holding a packet, copies the payload after its ProtoPacket header into scratch
	 * and rewinds the source. The first packet seeds the header fields, and later packets XOR into
	 * them.
	 */
	final byte[] computeParity(int[] indexes, int count) {
		pending = 0;
		header.initialized = false;
		int n3 = FecHeader.headerSize(count);
		for (int k = 0; k < count; k++) {
			int n = indexes[k];
			if (slots[n].packet == null)
				continue;
			int currOff = ProtoPacket.headerLength(slots[n].buffer);
			slots[n].buffer.position(currOff);
			int currLen = slots[n].buffer.limit() - currOff;
			slots[n].buffer.get(scratch, 0, currLen);
			slots[n].buffer.rewind();

			ProtoPacket packet = slots[n].packet;
			short length = (short) currLen;
			byte type = (byte) (packet.getPresence() & 0x30);
			if (!header.initialized) {
				header.initialized = true;
				header.count = 0;
				header.xorLength = length;
				header.xorFlags = packet.getType();
				header.xorTimestamp = packet.timestamp;
				header.xorSeq = packet.header;
				header.xorExtra = packet.getAckFlags();
				header.xorType = type;
				header.lastSeq = packet.sessionId;
				header.base = packet.sessionId;
			} else {
				header.xorLength = (short)(length ^ header.xorLength);
				header.xorFlags = (byte)(header.xorFlags ^ packet.getType());
				header.xorTimestamp = header.xorTimestamp ^ packet.timestamp;
				header.xorSeq = (byte)(header.xorSeq ^ packet.header);
				header.xorExtra = (byte)(header.xorExtra ^ packet.getAckFlags());
				header.xorType = (byte)(header.xorType ^ type);
			}
			// Each delta is the sessionId step from the previous packet, cut to a byte; the first
			// delta is always 0 and is never serialised.
			header.deltas[header.count] = (byte) (packet.sessionId - header.lastSeq);
			header.lastSeq = packet.sessionId;
			header.count++;

			// The overlap is XORed and any longer tail is copied, so shorter payloads count as
			// zero-padded. Lengths 100 then 120 XOR 100 bytes, copy 20 and leave pending at 120.
			int end = (pending < currLen ? pending : currLen);
			byte[] data = scratch;
			for (int j = 0; j < end; j++)
				buffer[j + n3] = (byte) (buffer[j + n3] ^ data[j]);
			if (pending < currLen) {
				System.arraycopy(data, pending, buffer, pending + n3, currLen - pending);
				pending = currLen;
			}
		}

		// Writes the header little-endian at the front of buffer, ahead of the parity payload.
		header.header.clear();
		for (int i = 1; i < header.count; i++)
			header.header.put(header.deltas[i]);
		header.header.putShort(header.xorLength);
		header.header.put(header.xorFlags);
		header.header.putInt(header.xorTimestamp);
		header.header.put(header.xorSeq);
		header.header.put(header.xorExtra);
		header.header.put(header.xorType);
		header.header.flip();
		int limit = header.header.limit();
		header.header.get(buffer, 0, limit);
		return buffer;
	}
}
