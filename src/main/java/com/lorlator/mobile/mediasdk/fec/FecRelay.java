/*
 * Generates parity on the sending side. Each data packet goes to a per-uid FecBlockManager built
 * with a 2 by 2 grid. Every parity record it returns is stamped with the current session id,
 * serialized and handed to the output processor. With no output set, records are still produced
 * but discarded.
 */
package com.lorlator.mobile.mediasdk.fec;

import android.util.SparseArray;

import com.lorlator.mobile.audio.FrameProcessor;
import com.lorlator.mobile.mediasdk.MediaProto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public final class FecRelay {
    private int colCount;
    private FrameProcessor output;
    private SparseArray receivers;
    private int rowCount;
    private int sessionId;

    public FecRelay() {
        this.rowCount = 2;
        this.colCount = 2;
        this.receivers = new SparseArray();
    }

    public final void setOutput(FrameProcessor output) {
        this.output = output;
    }

    public final void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * A manager is created the first time a uid is seen and is kept for its later packets.
     */
    public final void feedPacket(boolean isCompact, byte[] data, int uid, int seq) {
        if (this.receivers.indexOfKey(uid) < 0) {
            FecBlockManager fecBlockManager = new FecBlockManager();
            fecBlockManager.init(this.rowCount, this.colCount);
            this.receivers.put(uid, fecBlockManager);
        }
        for (MediaProto.VoiceFecData fec : (List<MediaProto.VoiceFecData>) ((FecBlockManager) this.receivers.valueAt(this.receivers.indexOfKey(uid))).addPacket(isCompact, data, uid, seq)) {
            if (this.output != null) {
                fec.sid = this.sessionId;
                this.output.encode(ByteBuffer.wrap(MediaProto.toVoiceFecDataPacket(fec.isCompact, fec.rowCount, fec.colCount, fec.fromUid, fec.seq, fec.sid, fec.type, fec.resetFlag, fec.payload)));
            }
        }
    }

    /**
     * Builds a parity packet from a 22-byte header (length, a zero byte, rowCount, uid, seq,
     * session id, type, reset, block index). Up to two segments follow, each a 1-byte index, a
     * 2-byte size and the data. The second segment is written only when rowCount exceeds 1. For
     * example, payload0Size 10 with rowCount 1 gives 19 + 13 + 3 = 35 bytes.
     */
    public static byte[] buildVoiceFecPacket(byte rowCount, int fromUid, int seq, int sessionId, byte type, byte reset, int blockIndex, byte rowIndex, byte[] payload0, int payload0Size, byte colIndex, byte[] payload1, int payload1Size) {
        int length = 19;
        if (payload0Size > 0) {
            length = 19 + (payload0Size + 3);
        }
        if (payload1Size > 0 && rowCount > 1) {
            length = length + 3 + payload1Size;
        }
        // The extra 3 completes the 22-byte header that the initial 19 leaves short.
        length += 3;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.putShort((short) length);
        buffer.put((byte) 0);
        buffer.put(rowCount);
        buffer.putInt(fromUid);
        buffer.putInt(seq);
        buffer.putInt(sessionId);
        buffer.put(type);
        buffer.put(reset);
        buffer.putInt(blockIndex);
        if (payload0Size > 0) {
            buffer.put(rowIndex);
            buffer.putShort((short) payload0Size);
            buffer.put(payload0, 0, payload0Size);
        }
        if (payload1Size > 0 && rowCount > 1) {
            buffer.put(colIndex);
            buffer.putShort((short) payload1Size);
            buffer.put(payload1, 0, payload1Size);
        }
        ((Buffer) buffer).rewind();
        return buffer.array();
    }
}
