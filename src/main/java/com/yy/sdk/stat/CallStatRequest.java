/*
 * Turns a CallStat into an outgoing stats request and encodes it. setFrom copies the header fields
 * and flattens the call's metrics into two short-keyed maps: one of int values and one of byte
 * arrays. size() predicts the encoded length and marshal() writes it. setFrom must run first for
 * the maps to hold data; a null or empty map is written as a zero count. Decoding is not
 * supported, so this type is only ever sent.
 */
package com.yy.sdk.stat;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class CallStatRequest implements Marshallable {
    private int appId;
    private int callId;
    private short clientType;
    private HashMap<Short, byte[]> byteParams;
    private HashMap<Short, Integer> intParams;
    private short netType;
    private short status;
    private int timestamp;
    private int uid;

    /**
     * Rebuilds both maps from scratch on each call, so values from an earlier setFrom never
     * linger. Example: a callee call with debug off, mediaType other than 3 and no extras yields
     * 18 int entries (0, 100–104, 106–116, 119); a caller call with the same settings yields 15
     * (0, 105, 106–116, 119, 120).
     */
    public final void setFrom(CallStat info) {
        this.appId = info.appId;
        this.uid = info.uid;
        this.callId = info.sessionId;
        this.clientType = info.platform;
        this.netType = info.netType;
        // networkLevel is sent twice: here as the status field and again as int key 119.
        this.status = info.networkLevel;

        this.intParams = new HashMap<>();
        // Key 0 is always present. When info.callee is set, keys 100 to 104 are added; otherwise 105
        // and 120 are. Key 115 is always 1.
        this.intParams.put(Short.valueOf((short) 0), Integer.valueOf(info.endReason));

        if (info.callee) {
            this.intParams.put(Short.valueOf((short) 100), Integer.valueOf(info.inviteDelay));
            this.intParams.put(Short.valueOf((short) 101), Integer.valueOf(info.answerDelay));
            this.intParams.put(Short.valueOf((short) 102), Integer.valueOf(info.mediaConnectTime));
            this.intParams.put(Short.valueOf((short) 103), Integer.valueOf(info.firstMediaTime));
            this.intParams.put(Short.valueOf((short) 104), Integer.valueOf(info.responseDelay));
        } else {
            this.intParams.put(Short.valueOf((short) 105), Integer.valueOf(info.outgoingAnswerDelay));
        }

        this.intParams.put(Short.valueOf((short) 106), Integer.valueOf(info.callDuration));
        this.intParams.put(Short.valueOf((short) 107), Integer.valueOf(info.pktSent));
        this.intParams.put(Short.valueOf((short) 108), Integer.valueOf(info.pktRecv));
        this.intParams.put(Short.valueOf((short) 109), Integer.valueOf(info.mediaType));
        this.intParams.put(Short.valueOf((short) 110), Integer.valueOf(info.endType));
        this.intParams.put(Short.valueOf((short) 111), Integer.valueOf(info.alertingDelay));
        this.intParams.put(Short.valueOf((short) 112), Integer.valueOf(info.phoneInCall ? 1 : 0));
        this.intParams.put(Short.valueOf((short) 113), Integer.valueOf(info.networkAvailable ? 1 : 0));
        this.intParams.put(Short.valueOf((short) 114), Integer.valueOf(info.callee ? 1 : 0));
        this.intParams.put(Short.valueOf((short) 115), Integer.valueOf(1));
        this.intParams.put(Short.valueOf((short) 116), Integer.valueOf(info.videoFrames));
        // Key 117 is added only when debugging is on, and key 118 repeats videoFrames only for
        // mediaType 3; in other cases those keys are absent rather than zero.
        if (info.debugEnabled) {
            this.intParams.put(Short.valueOf((short) 117), Integer.valueOf(1));
        }
        if (info.mediaType == 3) {
            this.intParams.put(Short.valueOf((short) 118), Integer.valueOf(info.videoFrames));
        }
        this.intParams.put(Short.valueOf((short) 119), Integer.valueOf(info.networkLevel));
        if (!info.callee) {
            this.intParams.put(Short.valueOf((short) 120), Integer.valueOf(info.responseDelay));
        }

        // Entries from info.intExtras are copied last, so they override any fixed key with the same
        // number.
        for (Map.Entry<Short, Integer> entry : ((Map<Short, Integer>) info.intExtras).entrySet()) {
            this.intParams.put(entry.getKey(), entry.getValue());
        }

        this.byteParams = new HashMap<>();
        // The byte arrays are put by reference, so this request shares them with info.
        for (Map.Entry<Short, byte[]> entry : ((Map<Short, byte[]>) info.extras).entrySet()) {
            this.byteParams.put(entry.getKey(), entry.getValue());
        }

        this.timestamp = info.reportTime;
    }

    /**
     * Must stay byte-for-byte in step with marshal(): 14 for appId, uid, callId and clientType,
     * then 4 plus 6 per int entry. After that come 2 for netType, 4 plus (4 + length) per byte
     * entry, 2 for status and 4 for timestamp. Example: 18 int entries and no byte entries give
     * intMapSize 112, so 112 + 4 + 14 + 4 + 4 = 138.
     */
    public final int size() {
        int intMapSize;
        int byteMapSize = 4;
        if (this.intParams == null || this.intParams.size() <= 0) {
            intMapSize = 4;
        } else {
            intMapSize = 4 + (this.intParams.size() * 6);
        }
        if (!(this.byteParams == null || this.byteParams.size() <= 0)) {
            for (Object n : this.byteParams.values()) {
                byteMapSize += (((byte[]) n).length + 4);
            }
        }
        // Of the added constants, the first 4 covers netType and status (2 bytes each), 14 is the
        // fixed header and the last 4 is the timestamp.
        return (((intMapSize + 4) + 14) + byteMapSize) + 4;
    }

    /**
     * Writes in the buffer's current byte order: header, int map, netType, byte map, status,
     * timestamp. Map entries come out in HashMap iteration order, not sorted by key. The buffer
     * needs at least size() bytes remaining, or a put throws BufferOverflowException.
     */
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.appId);
        out.putInt(this.uid);
        out.putInt(this.callId);
        out.putShort(this.clientType);

        if (this.intParams == null || this.intParams.size() <= 0) {
            out.putInt(0);
        } else {
            int i;
            out.putInt(this.intParams.size());
            // Each int entry is a 2-byte key followed by a 4-byte value, the 6 bytes per entry
            // counted in size().
            for (Map.Entry<Short, Integer> en : this.intParams.entrySet()) {
                i = ((Integer) en.getValue()).intValue();
                out.putShort(((Short) en.getKey()).shortValue());
                out.putInt(i);
            }
        }

        out.putShort((short) this.netType);

        if (this.byteParams == null || this.byteParams.size() <= 0) {
            out.putInt(0);
        } else {
            out.putInt(this.byteParams.size());
            // Each byte entry is a 2-byte key, a 2-byte length, then the raw bytes, which size()
            // counts as length + 4.
            for (Map.Entry<Short, byte[]> en2 : this.byteParams.entrySet()) {
                byte[] b = en2.getValue();
                out.putShort(en2.getKey().shortValue());
                out.putShort((short) b.length);
                out.put(b);
            }
        }

        out.putShort((short) this.status);
        out.putInt(this.timestamp);
        return out;
    }

    public final void unmarshal(ByteBuffer in) {
        throw new UnsupportedOperationException();
    }
}
