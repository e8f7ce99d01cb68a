/*
 * Static helpers for the binary wire format: a 10-byte header before each payload, length-prefixed
 * strings and byte arrays, and counted vectors of numbers, strings, byte arrays or Marshallable
 * objects. Each put method has matching get and size methods. The size methods must report exactly
 * what the put methods write, because buildPacket sizes its buffer from them. Readers check
 * lengths and counts against limits and turn short data into ProtocolException. Byte order comes
 * from the buffer, and buildPacket and readUri set it to little-endian.
 */
package com.yy.sdk.proto;

import com.yy.sdk.util.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

public final class ProtoHelper {

    /**
     * 在数据前加上包头部分
     */
    public static ByteBuffer buildPacket(int uri, Marshallable data) {
        // data.size() must equal the number of bytes marshal writes. The buffer has no spare room,
        // so a larger payload would overflow it.
        int dataSize = data.size();
        ByteBuffer packet = ByteBuffer.allocate(10 + dataSize);
        packet.order(ByteOrder.LITTLE_ENDIAN);
        // Header: total length including the 10 header bytes, then the uri, then the constant 200
        // as a short. For example, a 6-byte payload gives a 16-byte packet whose first field is
        // 16.
        packet.putInt(10 + dataSize);
        packet.putInt(uri);
        packet.putShort((short) 200);
        // The buffer returned by marshal is used rather than packet. flip sets the limit to the
        // written end and the position to 0, so the packet is ready to send.
        ByteBuffer result = data.marshal(packet);
        result.flip();
        return result;
    }

    /**
     * 读取buffer中的uri
     */
    public static int readUri(ByteBuffer packet) {
        // Also switches the caller's buffer to little-endian. The absolute read at offset 4 skips
        // the length field and leaves the position unchanged.
        packet.order(ByteOrder.LITTLE_ENDIAN);
        return packet.getInt(4);
    }

    /**
     * 在数据前加上数据的大小后写入packet
     */
    public static void putBytes(ByteBuffer packet, byte[] val) {
        if (val != null) {
            // Writes a 2-byte length prefix in the buffer's current byte order. Null writes length
            // 0, which getBytes reads back as null.
            packet.putShort((short) val.length);
            packet.put(val);
        } else {
            packet.putShort((short) 0);
        }
    }

    public static void putString(ByteBuffer packet, String val) {
        // Empty and null both encode as length 0, so getString returns null for either. getBytes()
        // uses the platform default charset, as new String does on the reading side.
        if (val != null && val.length() > 0) {
            byte[] bytes = val.getBytes();
            packet.putShort((short) bytes.length);
            packet.put(bytes);
        } else {
            packet.putShort((short) 0);
        }
    }

    public static String getString(ByteBuffer packet) throws ProtocolException {
        try {
            short size = packet.getShort();
            // A negative length is rejected as a limit error. Short data raises
            // BufferUnderflowException, which is wrapped below as a format error.
            if (size < 0 || size > 262144) {
                throw new ProtocolException();
            }
            String str = null;
            // Length 0 yields null, not an empty string.
            if (size > 0) {
                byte[] bytes = new byte[size];
                packet.get(bytes);
                str = new String(bytes);
            }
            return str;
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }

    public static byte[] getBytes(ByteBuffer packet) throws ProtocolException {
        try {
            short size = packet.getShort();
            if (size < 0 || size > 262144) {
                throw new ProtocolException();
            }
            byte[] bytes = null;
            // Length 0 yields null, not an empty array.
            if (size > 0) {
                bytes = new byte[size];
                packet.get(bytes);
            }
            return bytes;
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }

    /**
     * 字符串、字节流数据的大小
     */
    public static int sizeOfBytes(byte[] val) {
        if (val != null) {
            // 2 bytes of length prefix plus the data, matching what putBytes writes.
            return 2 + val.length;
        } else {
            return 2;
        }
    }

    public static int sizeOfString(String val) {
        if (val != null) {
            // Counts encoded bytes, not chars, to match putString.
            byte[] bytes = val.getBytes();
            return 2 + bytes.length;
        } else {
            return 2;
        }
    }

    /**
     * 将一个List中所有的元素都写入到packet中，需要根据具体的elemClass来进行包装
     */
    public static ByteBuffer putVector(ByteBuffer packet, Vector val, Class elemClass) {
        // Layout is a 4-byte count followed by each element. Null or empty writes count 0, which
        // getVector reads back as an empty vector.
        if (val == null || val.size() == 0) {
            packet.putInt(0);
            return packet;
        }
        packet.putInt(val.size());
        for (Object object : val) {
            // Each element is encoded according to elemClass, except in the Marshallable branch,
            // which checks the object itself; any other type throws.
            if (elemClass == Integer.class) {
                packet.putInt((Integer) object);
            } else if (elemClass == Short.class) {
                packet.putShort((Short) object);
            } else if (elemClass == Long.class) {
                packet.putLong((Long) object);
            } else if (elemClass == String.class) {
                String str = (String) object;
                // Strings here take a 4-byte length, unlike putString's 2-byte one;
                // getIntLengthString reads this form.
                if (str != null) {
                    byte[] bytes = str.getBytes();
                    packet.putInt(bytes.length);
                    packet.put(bytes);
                } else {
                    packet.putInt(0);
                }
            } else if (elemClass == byte[].class) {
                byte[] bytes = (byte[]) object;
                putBytes(packet, bytes);
            } else if (object instanceof Marshallable) {
                // marshal may return a different buffer, so later elements and the caller must use
                // the returned one.
                packet = ((Marshallable) object).marshal(packet);
            } else {
                throw new RuntimeException("unable to marshal element of class "
                        + elemClass.getName());
            }
        }
        return packet;
    }

    /**
     * 解析packet中保存的成员是个elemClass的列表list
     */
    public static Vector getVector(ByteBuffer packet, Class elemClass) throws ProtocolException {
        Vector ret = new Vector();
        try {
            int size = packet.getInt();
            // Counts above 512 are rejected. A negative count skips the loop and yields an empty
            // vector.
            if (size > 512) {
                throw new ProtocolException();
            }
            for (int i = 0; i < size; i++) {
                try {
                    Object object;
                    if (elemClass == Integer.class) {
                        object = packet.getInt();
                    } else if (elemClass == Short.class) {
                        object = packet.getShort();
                    } else if (elemClass == Long.class) {
                        object = packet.getLong();
                    } else if (elemClass == String.class) {
                        object = getIntLengthString(packet);
                    } else if (elemClass == byte[].class) {
                        object = getBytes(packet);
                    } else {
                        // Other classes need a no-arg constructor that newInstance can call. A
                        // class that is not Marshallable makes the whole call return null.
                        object = elemClass.newInstance();
                        if (object instanceof Marshallable) {
                            ((Marshallable) object).unmarshal(packet);
                        } else {
                            Logger.error("lorlator-lbs", "IProtoHelper::unMarshall"
                                    + " invalid elemClass type " + elemClass.getName());
                            return null;
                        }
                    }
                    ret.add(object);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        } catch (ProtocolException e) {
            throw e;
        }
        return ret;
    }

    public static int sizeOfVector(Vector val) {
        if (val != null) {
            int size = 4;
            // Sizing follows each element's runtime type, as there is no elemClass here. For
            // example, three Integers give 4 + 3 × 4 = 16, and the String "ab" adds 4 + 2.
            for (Object object : val) {
                if (object instanceof Integer) {
                    size += 4;
                } else if (object instanceof Short) {
                    size += 2;
                } else if (object instanceof Long) {
                    size += 8;
                } else if (object instanceof Marshallable) {
                    size += ((Marshallable) object).size();
                } else if (object instanceof String) {
                    String str = (String) object;
                    if (str != null && str.length() > 0) {
                        byte[] bytes = str.getBytes();
                        size += 4 + bytes.length;
                    } else {
                        size += 4;
                    }
                } else if (object instanceof byte[]) {
                    size += sizeOfBytes((byte[]) object);
                } else {
                    Logger.error("lorlator-lbs", "IProtoHelper::calcMarshallSize invalid T type.");
                    // An unsupported element stops the count, so the result covers only the
                    // elements before it.
                    break;
                }
            }
            return size;
        } else {
            return 4;
        }
    }

    public static String getIntLengthString(ByteBuffer packet) throws ProtocolException {
        try {
            // Reads the 4-byte-length string form that putVector writes; length 0 returns null.
            int size = packet.getInt();
            if (size < 0 || size > 262144) {
                throw new ProtocolException();
            }
            String str = null;
            if (size > 0) {
                byte[] bytes = new byte[size];
                packet.get(bytes);
                str = new String(bytes);
            }
            return str;
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }

}
