/*
 * Ring buffer of voice packets for an AdaptiveJitterBuffer, indexed by sequence offset from
 * baseSeq, which sits at slot headIndex. put stores a packet in its slot, grows count to cover it
 * and requests each empty slot it skipped through owner.listener. requestMissing repeats those
 * requests on a timer and later drops them. poll and discard consume from the head, moving baseSeq
 * and headIndex together, while markRecoverable tags packets that available() then leaves out.
 * pendingMap and timeQueue hold the same outstanding requests and are only touched under lock.
 */
package com.lorlator.mobile.mediasdk;

import android.os.SystemClock;
import android.util.SparseArray;

import com.lorlator.mobile.support.SdkConfig;

import java.util.Iterator;
import java.util.LinkedList;

final class VoicePacketQueue {
    /**
     * These checks follow the assertion status of AdaptiveJitterBuffer's class, not this one's.
     */
    private static final boolean assertionsOff = (!AdaptiveJitterBuffer.class.desiredAssertionStatus());
    /**
     * After reset, -9999 means no base yet: a first put with any sequence above -6999 lands more
     * than 3000 ahead and re-bases on that packet.
     */
    private int baseSeq;
    private int capacity;
    /**
     * Positions from the head through the newest stored packet, gaps included, so it can exceed
     * the number of stored packets.
     */
    private int count;
    private int headIndex;
    /**
     * Consecutive packets arriving 200 or more positions behind baseSeq; any other packet resets
     * it to 0.
     */
    int lossStreak;
    private long lastCheckTime;
    private Object lock;
    final AdaptiveJitterBuffer owner;
    /**
     * Number of type-5 slots inside count.
     */
    private int pendingRecovery;
    private SparseArray pendingMap;
    private LinkedList timeQueue;
    private VoicePacket[] slots;
    /**
     * Per-slot type: 0 empty, 1 stored by put, 5 marked by markRecoverable.
     */
    private int[] slotTypes;

    public VoicePacketQueue(AdaptiveJitterBuffer owner, int capacity) {
        this.owner = owner;
        this.capacity = 0;
        this.slots = null;
        this.slotTypes = null;
        this.baseSeq = -9999;
        this.pendingRecovery = 0;
        this.lossStreak = 0;
        this.lock = new Object();
        this.timeQueue = new LinkedList();
        this.pendingMap = new SparseArray();
        this.lastCheckTime = -1;
        this.capacity = capacity;
        this.slots = new VoicePacket[capacity];
        this.slotTypes = new int[capacity];
        reset();
    }

    /**
     * Clears only the slot types and positions; old packet references in slots and the outstanding
     * requests stay.
     */
    public final void reset() {
        this.headIndex = 0;
        this.baseSeq = -9999;
        this.count = 0;
        this.pendingRecovery = 0;
        for (int i = 0; i < this.capacity; i++) {
            this.slotTypes[i] = 0;
        }
    }

    public final int available() {
        return this.count - this.pendingRecovery;
    }

    public final int getBaseSeq() {
        return this.baseSeq;
    }

    /**
     * True when sequence is the last covered position; for example, with baseSeq 10 and count 3,
     * it holds for 12.
     */
    public final boolean endsAt(int sequence) {
        return (sequence - this.baseSeq) + 1 == this.count;
    }

    public final boolean poll(StateHolder state, boolean advance) {
        if (this.count == 0 || this.count == 0) {
            return false;
        }
        if (this.slotTypes[this.headIndex] != 0) {
            int sequence = this.slots[this.headIndex].sequence;
            int head = this.headIndex;
        }
        // A type-0 head still yields state 0 together with whatever packet that slot last held, so
        // callers must check state first.
        state.state = this.slotTypes[this.headIndex];
        state.config = this.slots[this.headIndex];
        if (advance) {
            if (state.state == 5) {
                if (!assertionsOff && this.pendingRecovery <= 0) {
                    throw new AssertionError();
                }
                this.pendingRecovery--;
            }
            this.slotTypes[this.headIndex] = 0;
            this.baseSeq++;
            this.headIndex = (this.headIndex + 1) % this.capacity;
            this.count--;
        }
        return true;
    }

    /**
     * Drops up to count positions from the head, empty ones included, and returns how many were
     * dropped.
     */
    public final int discard(int count) {
        if (count > this.count) {
            count = this.count;
        }
        if (count != 0) {
            int count1;
            int count2;
            // The range may wrap past the end of the array: with capacity 8, headIndex 6 and count
            // 4, slots 6 and 7 are cleared, then 0 and 1, and headIndex becomes 2.
            if (this.headIndex + count > this.capacity) {
                count1 = this.capacity - this.headIndex;
                count2 = count - count1;
            } else {
                count1 = count;
                count2 = 0;
            }
            int index = this.headIndex;
            while (index < this.headIndex + count1) {
                if (this.slotTypes[index] == 5) {
                    if (!assertionsOff && this.pendingRecovery <= 0) {
                        throw new AssertionError();
                    }
                    this.pendingRecovery--;
                }
                this.slotTypes[index] = 0;
                index++;
            }
            if (count2 != 0) {
                for (index = 0; index < count2; index++) {
                    if (this.slotTypes[index] == 5) {
                        if (!assertionsOff && this.pendingRecovery <= 0) {
                            throw new AssertionError();
                        }
                        this.pendingRecovery--;
                    }
                    this.slotTypes[index] = 0;
                }
            }
            this.baseSeq += count;
            this.headIndex = (this.headIndex + count) % this.capacity;
            this.count -= count;
        }
        return count;
    }

    public final int markRecoverable(int maxPackets) {
        int marked = 0;
        int i = 0;
        while (i < this.count) {
            int slot = (this.headIndex + i) % this.capacity;
            // Stops at the limit or at the first stored packet without firstFragment; empty and
            // already-marked slots are stepped over.
            if (marked < maxPackets && (this.slotTypes[slot] != 1 || this.slots[slot].firstFragment)) {
                if (this.slotTypes[slot] != 1 || !this.slots[slot].firstFragment) {
                    i++;
                } else {
                    this.slotTypes[slot] = 5;
                    this.pendingRecovery++;
                    marked++;
                    i++;
                }
            } else {
                return marked;
            }
        }
        return marked;
    }

    /**
     * Returns false when a request for sequence is already pending, so the same number is never
     * asked twice at once.
     */
    private boolean requestPacket(int sequence) {
        synchronized (this.lock) {
            if (this.pendingMap.indexOfKey(sequence) >= 0) {
                return false;
            }
            SlotState slot = new SlotState(this, (byte) 0);
            slot.timestamp = SystemClock.uptimeMillis();
            slot.index = sequence;
            slot.count = 1;
            this.pendingMap.put(sequence, slot);
            this.timeQueue.add(slot);
            // Past 20 entries, both structures are emptied, including the entry just added, and
            // true is still returned.
            if (this.pendingMap.size() > 20) {
                this.pendingMap.clear();
                this.timeQueue.clear();
            }
            return true;
        }
    }

    /**
     * Returns 5 for a packet behind baseSeq, 2 for one beyond capacity while packets are queued, 3
     * when its slot is taken, and 4 once stored.
     */
    public final int put(int sequence, VoicePacket packet) {
        int delta = sequence - this.baseSeq;
        boolean interpolate = false;
        if (delta < 0) {
            // The twentieth such packet in a row resets the queue, re-bases on that packet and
            // stores it instead of returning 5.
            if ((-delta) >= 200) {
                this.lossStreak++;
                if (this.lossStreak == 20) {
                    this.lossStreak = 0;
                    reset();
                    this.baseSeq = sequence;
                    this.owner.resetFirstFlag();
                } else {
                    interpolate = true;
                }
            } else {
                this.lossStreak = 0;
                interpolate = true;
            }
        } else {
            this.lossStreak = 0;
        }
        if (interpolate) {
            return 5;
        }
        synchronized (this.lock) {
            // An arriving packet settles any request for its own sequence field; done makes
            // requestMissing drop the timeQueue entry.
            if (this.pendingMap.indexOfKey(packet.sequence) >= 0) {
                ((SlotState) this.pendingMap.get(packet.sequence)).done = true;
                this.pendingMap.remove(packet.sequence);
            }
        }
        delta = sequence - this.baseSeq;
        if (delta >= this.capacity) {
            // A jump over 3000 re-bases even with packets queued; a smaller jump past capacity is
            // refused unless the queue is empty, in which case the packet becomes the new base.
            if (delta > 3000) {
                reset();
                this.baseSeq = sequence;
                this.owner.resetFirstFlag();
                delta = 0;
            } else if (this.count != 0) {
                return 2;
            } else {
                if (!assertionsOff && this.pendingRecovery != 0) {
                    throw new AssertionError();
                }
                this.baseSeq = sequence;
                delta = 0;
            }
        }
        int slotIndex = (this.headIndex + delta) % this.capacity;
        if (this.slotTypes[slotIndex] != 0) {
            return 3;
        }
        this.slotTypes[slotIndex] = 1;
        this.slots[slotIndex] = packet;
        int from = -1;
        int lastIndex;
        // Only a packet at or past the current end grows count. With baseSeq 100, count 3 and
        // sequence 105, count becomes 6 and the scan starts at the old tail.
        if (this.baseSeq + this.count <= sequence) {
            if (this.count <= 0) {
                lastIndex = this.headIndex;
            } else {
                lastIndex = (this.headIndex + this.count) - 1;
                lastIndex %= this.capacity;
            }
            delta++;
            this.count = delta;
            from = lastIndex;
        }
        if (from != -1) {
            // When the scan starts at the head, request numbers start at baseSeq * 2; otherwise
            // they start at the tail packet's sequence field. Each step adds 2, so the numbers are
            // on the packet sequence scale, not slot positions.
            if (from == this.headIndex) {
                lastIndex = this.baseSeq * 2;
            } else {
                lastIndex = this.slots[from].sequence;
            }
            // request every still empty slot between the old tail and the new packet
            while (from != slotIndex) {
                // An empty slot is requested only when a listener is set, NACK is not disabled in
                // SdkConfig and no request for that number is already pending.
                if (this.slotTypes[from] == 0 && this.owner.listener != null
                        && !SdkConfig.getInstance().isNackDisabled() && requestPacket(lastIndex)) {
                    this.owner.listener.onEvent(lastIndex);
                }
                from++;
                from %= this.capacity;
                lastIndex += 2;
            }
        }
        if (this.slotTypes[this.headIndex] != 0) {
            int headSequence = this.slots[this.headIndex].sequence;
        }
        return 4;
    }

    public final void requestMissing() {
        long now = SystemClock.uptimeMillis();
        // Runs at most once per 20 ms; the first call always runs.
        if (this.lastCheckTime <= 0 || this.lastCheckTime + 20 <= now) {
            this.lastCheckTime = now;
            // Requests numbered at or below (baseSeq - 1) * 2 are for positions already consumed
            // and are dropped.
            int decSeq = (this.baseSeq - 1) * 2;
            int bufferTime = this.owner.audioSink != null ? this.owner.audioSink.getLevel() : 20;
            if (bufferTime < 20) {
                bufferTime = 20;
            }
            // The wait before a repeat is the sink level (at least 20) plus 10; for example, a
            // level of 40 re-sends a request once it is more than 50 ms old.
            int pollTime = bufferTime + 10;
            synchronized (this.lock) {
                Iterator iter = this.timeQueue.iterator();
                while (iter.hasNext()) {
                    SlotState slot = (SlotState) iter.next();
                    int seq = slot.index;
                    if (slot.done) {
                        iter.remove();
                    } else if (seq <= decSeq) {
                        iter.remove();
                        this.pendingMap.remove(seq);
                    } else if (slot.count >= 3) {
                        iter.remove();
                        this.pendingMap.remove(seq);
                    } else if (slot.timestamp + ((long) pollTime) < now) {
                        this.owner.listener.onEvent(seq);
                        slot.timestamp = now;
                        slot.count++;
                    }
                }
            }
        }
    }
}
