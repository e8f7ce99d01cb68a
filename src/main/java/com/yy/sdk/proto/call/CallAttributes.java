/*
 * Encodes and decodes a call message that carries source and target uids, a session id and a map
 * of integer keys to string values, in the protocol's field order. size() must match what
 * marshal() writes so that callers can allocate the buffer first. unmarshal() reads the same
 * layout back and turns short input into a ProtocolException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CallAttributes implements Marshallable {
    public int srcUid;
    public int tarUid;
    public int sid;
    /**
     * Keys must be Integer and values String, because size() and marshal() cast each entry;
     * unmarshal() always replaces this with a new HashMap.
     */
    public Map attributes;

    @Override
    public String toString() {
        String retString = "";
        retString = retString + "mSrcUid:" + this.srcUid;
        return retString + " mTarUid:" + this.tarUid;
    }

    @Override
    public int size() {
        // 16 covers srcUid, tarUid, sid and the entry count at 4 bytes each. One entry with value
        // "ab" adds 7 + 2, giving 25.
        int len = 16;
        if (this.attributes == null || this.attributes.size() <= 0) {
            return 16;
        }
        Iterator keys = this.attributes.keySet().iterator();
        while (keys.hasNext()) {
            // key (4), '=' (1), value length (2), value
            len = (len + 7) + ((String) this.attributes.get(Integer.valueOf(((Integer) keys.next()).intValue()))).getBytes().length;
        }
        return len;
    }

    @Override
    public ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.srcUid);
        out.putInt(this.tarUid);
        out.putInt(this.sid);
        if (this.attributes == null || this.attributes.size() <= 0) {
            out.putInt(0);
        } else {
            int i;
            out.putInt(this.attributes.size());
            Iterator keys = this.attributes.keySet().iterator();
            while (keys.hasNext()) {
                i = ((Integer) keys.next()).intValue();
                out.putInt(i);
                out.put((byte) 61);
                byte[] value = ((String) this.attributes.get(Integer.valueOf(i))).getBytes();
                out.putShort((short) value.length);
                out.put(value);
            }
        }
        return out;
    }

    @Override
    public void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.srcUid = in.getInt();
            this.tarUid = in.getInt();
            this.sid = in.getInt();
            this.attributes = new HashMap();
            int attrSize = in.getInt();
            // A count above 512 is rejected before any entry is read, and a negative count runs
            // the loop zero times and leaves the map empty.
            if (attrSize > 512) {
                throw new ProtocolException();
            }
            for (int i = 0; i < attrSize; i++) {
                int k = in.getInt();
                // Skips the separator byte without checking it.
                in.get();
                short len = in.getShort();
                if (len < 0) {
                    throw new ProtocolException();
                }
                byte[] v = new byte[len];
                in.get(v, 0, v.length);
                // Value bytes are decoded with the platform default charset, which matches
                // getBytes() in marshal().
                this.attributes.put(Integer.valueOf(k), new String(v));
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
