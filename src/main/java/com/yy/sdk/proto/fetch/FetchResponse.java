/*
 * Decodes a lookup reply. It reads app id, user id and request id as ints, then a count-prefixed
 * map whose keys are ints and whose values are byte arrays read by ProtoHelper.getBytes. Every
 * short read becomes ProtocolException. The class is decode-only: size and marshal throw
 * UnsupportedOperationException.
 */
package com.yy.sdk.proto.fetch;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class FetchResponse implements Marshallable {
    public int appId;
    public int uid;
    public int requestId;
    /**
     * Entries are added without clearing the map first, so a second unmarshal on one object merges
     * both replies, and a repeated key keeps its last value.
     */
    public HashMap values = new HashMap();

    @Override
    public final int size() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) throws ProtocolException {
        try {
            // Fields are read in wire order, using whatever byte order the caller set on the
            // buffer.
            appId = buffer.getInt();
            uid = buffer.getInt();
            requestId = buffer.getInt();
            // read the map of Integer keys to byte[] values
            Map map = values;
            // The key and value types are fixed here, so each entry is read as a four-byte int key
            // followed by a byte array.
            Class keyClass = Integer.class;
            Class valueClass = byte[].class;
            try {
                int count = buffer.getInt();
                // A count above 512 is rejected, while a negative count skips the loop and leaves
                // the map empty.
                if (count > 512) {
                    throw new ProtocolException();
                }
                for (int i = 0; i < count; i++) {
                    Object key;
                    if (keyClass == Short.class) {
                        key = buffer.getShort();
                    } else if (keyClass == Integer.class) {
                        key = buffer.getInt();
                    } else if (keyClass == Long.class) {
                        key = buffer.getLong();
                    } else {
                        if (keyClass != byte[].class) {
                            throw new IllegalStateException("unMarshall Map but unknown key type: "
                                    + keyClass.getName());
                        }
                        key = ProtoHelper.getBytes(buffer);
                    }
                    try {
                        Object value;
                        if (valueClass == Integer.class) {
                            value = buffer.getInt();
                        } else if (valueClass == Short.class) {
                            value = buffer.getShort();
                        } else if (valueClass == Long.class) {
                            value = buffer.getLong();
                        } else if (valueClass == String.class) {
                            value = ProtoHelper.getString(buffer);
                        } else if (valueClass == byte[].class) {
                            value = ProtoHelper.getBytes(buffer);
                        } else {
                            value = valueClass.newInstance();
                            if (!(value instanceof Marshallable)) {
                                throw new IllegalStateException("unMarshall Map but unknown value type: "
                                        + valueClass.getName());
                            }
                            ((Marshallable) value).unmarshal(buffer);
                        }
                        map.put(key, value);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } catch (BufferUnderflowException e) {
                // Underflow inside the entry loop, such as a count of 3 with only two entries
                // present, is also converted to ProtocolException after the stack trace is
                // printed.
                e.printStackTrace();
                throw new ProtocolException(e);
            }
        } catch (BufferUnderflowException e) {
            // Covers the three header ints when the buffer holds fewer than 12 bytes.
            throw new ProtocolException(e);
        } catch (ProtocolException e) {
            throw e;
        }
    }
}
