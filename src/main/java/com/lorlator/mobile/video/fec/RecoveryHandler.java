/*
 * Drains FecBuffer's ring for frames whose packets may still be arriving. With flag 0x20, full
 * groups of five are encoded at once; with 0x10, grids of up to 25 are. A leftover is encoded only
 * when its head packet's timestamp differs from the current frameId. Otherwise its packets are
 * emitted and held in pooled copies until a later call encodes them. Without either flag, packets
 * pass through with block size 0 and their pooled copies are returned.
 */
package com.lorlator.mobile.video.fec;

public final class RecoveryHandler {
	final FecBuffer owner;
	public RecoveryHandler(FecBuffer fecBuffer) {
		this.owner = fecBuffer;
	}

	// Keeps the remaining packets of the current frame in pooled copies until more arrive.
	private void fillBuffers() {
		for (int i = 0; i < owner.count; i++) {
			int index = (owner.head + i + owner.slots.length) % owner.slots.length;
			FecSlot slot = owner.slots[index];
			if (!slot.emitted) {
				owner.output[owner.outputCount++] = slot.packet;
				slot.emitted = true;
			}
			// Slots copied on an earlier call keep their copy, so each packet borrows only once.
			if (slot.allocated) {
				continue;
			}
			slot.buffer = owner.pool.borrow();
			slot.buffer.clear();
			slot.buffer.put(slot.packet.raw);
			// Rewinding raw leaves it readable again, and flip readies the copy for computeParity.
			slot.packet.raw.rewind();
			slot.buffer.flip();
			slot.allocated = true;
		}
	}

	public final void process() {
		if ((owner.inputState.flags & 0x20) > 0) {
			while (owner.count >= 5) {
				owner.encodeGroup(5);
			}
			if (owner.count > 0) {
				if (owner.slots[owner.head].packet.timestamp != owner.frameInfo.frameId) {
					owner.encodeGroup(owner.count);
				} else {
					fillBuffers();
				}
			}
		} else if ((owner.inputState.flags & 0x10) > 0) {
			while (owner.count > FecBuffer.thresholds[6]) {
				owner.encodeGrid(FecBuffer.thresholds[6]);
			}
			if (owner.count > 0) {
				if (owner.slots[owner.head].packet.timestamp != owner.frameInfo.frameId) {
					owner.encodeGrid(owner.count);
				} else {
					fillBuffers();
				}
			}
		} else {
			for (int i = 0; i < owner.count; i++) {
				FecSlot slot = owner.slots[owner.head];
				slot.packet.fecBlockSize = 0;
				if (!slot.emitted) {
					owner.output[owner.outputCount++] = slot.packet;
					slot.emitted = true;
				}
				if (slot.allocated) {
					owner.pool.giveBack(slot.buffer);
					slot.allocated = false;
				}
				slot.buffer = null;
				slot.packet = null;
				owner.head = (owner.head + 1 + owner.slots.length) % owner.slots.length;
			}
			owner.count = 0;
		}
	}
}
