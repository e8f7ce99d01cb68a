/*
 * Keeps sent packets in a fixed ring sized by CAPACITY at construction. It holds only a run of
 * consecutive 16-bit seqs, so a seq's slot follows from its offset to the head seq. put appends
 * and restarts the ring on any break in the sequence. getPacket and isSendInFullSpeed find packets
 * through indexOfSeq, and both return early on an empty ring.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import com.lorlator.mobile.util.Logger;

public final class PacketRingBuffer {
    private static final String TAG = "yy-tcpfriendly";

    public static int CAPACITY = 10000;

    private InFlightPacket[] buffer;
    /**
     * mHead == mTail means empty; mTail is the next slot to write.
     */
    private int mHead;
    private int mTail;
    private short lastSeq;

    public PacketRingBuffer() {
        buffer = new InFlightPacket[CAPACITY];
        mHead = mTail = 0;
        lastSeq = 0;
    }

    public final void put(InFlightPacket packet) {
        short seq = packet.seq;

        if (mHead != mTail) {
            // non empty
            // make sure it is a monocyclic increment sequence
            if ((seq - lastSeq + 65536) % 65536 != 1) {
                mTail = mHead;
                lastSeq = 0;
            }
        }

        // write
        buffer[mTail] = packet;
        mTail = (mTail + 1) % CAPACITY;

        lastSeq = packet.seq;

        // full
        if (mTail == mHead) {
            mHead = (mHead + 1) % CAPACITY;
        }

        Logger.debug(TAG, "put head=" + mHead + ",tail=" + mTail + ",seq=" + packet.seq);
    }

    public final InFlightPacket getTail() {
        if (mHead == mTail) {
            return null;
        } else {
            return buffer[(mTail - 1 + CAPACITY) % CAPACITY];
        }
    }

    /**
     * Needs a non-empty ring; returns the slot of linknum's low 16 bits, or -1 outside the stored
     * run. E.g. head seq 65530 (short -6) and target 3 give offset 9.
     */
    private int indexOfSeq(int linknum) {
        int index = -1;

        short seq = (short) linknum;
        short headSeq = buffer[mHead].seq;

        int num = (mTail - mHead + CAPACITY) % CAPACITY;
        int offset = (seq - headSeq + 65536) % 65536;
        if (offset >= num) {
            Logger.error(TAG, "not found mHead=" + mHead + ",mTail=" + mTail + ",headLinkSeq=" + headSeq + ",targetLinkSeq=" + seq);
        } else {
            index = (mHead + offset + CAPACITY) % CAPACITY;
        }
        return index;
    }

    /**
     * True when the send-time span from begin to end is no more than the sum of their wait times,
     * both ends included; e.g. waits 5, 5, 5 with send times 0 and 10 give 10 <= 15. Missing seqs,
     * reversed order or an empty ring give false.
     */
    public final boolean isSendInFullSpeed(int beginLinkSeq, int endLinkSeq) {
        boolean retv = false;

        if (mHead != mTail) {
            int beginIndex = indexOfSeq(beginLinkSeq);
            int endIndex = indexOfSeq(endLinkSeq);

            if (beginIndex != -1 && endIndex != -1) {

                if ((beginIndex - mHead + CAPACITY) % CAPACITY > ((endIndex - mHead + CAPACITY) % CAPACITY)) {
                    Logger.error(TAG, "isSendInFullSpeed error order beginSeq=" + beginLinkSeq + ",endSeq=" + endLinkSeq);
                } else {
                    int sum = 0;
                    for (int i = beginIndex; i != endIndex; i++, i %= CAPACITY) {
                        sum += buffer[i].waitTime;
                    }
                    sum += buffer[endIndex].waitTime;
                    int interval = (int) (buffer[endIndex].sendTime - buffer[beginIndex].sendTime);
                    Logger.debug(TAG, "isSendInFullSpeed interval=" + interval + ",sum=" + sum + ",beginSeq=" + beginLinkSeq + ",endSeq=" + endLinkSeq);
                    if (interval <= sum) {
                        retv = true;
                    }
                }
            }
        }

        return retv;
    }

    public final InFlightPacket getPacket(int linkSeq) {
        InFlightPacket inFlightPacket = null;
        if (mHead == mTail) {
            //empty
            Logger.debug(TAG, "empty!!!");
        } else {
            int index = indexOfSeq(linkSeq);
            if (index != -1) {
                inFlightPacket = buffer[index];
            }
        }
        return inFlightPacket;
    }
}
