/*
 * Turns a zero-terminated byte buffer into a Java string by cutting at the first 0 byte and
 * decoding the part before it as UTF-8.
 */
package com.jalveren.mahjong.util;

import java.io.UnsupportedEncodingException;

public final class ByteStringUtil {
    // Decodes the UTF-8 bytes up to the first zero byte; returns "" on failure.
    public static String decode(byte[] bytes) {
        int index = 0;
        String result;
        try {
            while (true) {
                byte[] trimmed;
                // With no zero byte the whole array is decoded, e.g. {0x41,0x42} gives "AB". With
                // {0x41,0x42,0,0x43} the scan stops at index 2 and only the first two bytes are
                // copied.
                if (index >= bytes.length) {
                    trimmed = bytes;
                } else {
                    if (bytes[index] != 0) {
                        index++;
                        continue;
                    }
                    trimmed = new byte[index];
                    System.arraycopy(bytes, 0, trimmed, 0, trimmed.length);
                }
                return new String(trimmed, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
