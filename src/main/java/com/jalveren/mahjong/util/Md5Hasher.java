/*
 * Returns the uppercase hex MD5 digest of the string's default-charset bytes, or null if hashing
 * throws.
 */
package com.jalveren.mahjong.util;

import java.security.MessageDigest;

public final class Md5Hasher {
    public static String md5(String input) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] inputBytes = input.getBytes();
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(inputBytes);
            byte[] hash = digest.digest();
            int i = hash.length;
            // Two hex characters per byte, so the 16-byte digest gives 32 characters.
            char[] hexChars = new char[i << 1];
            int j = 0;
            for (int k = 0; k < i; k++) {
                int m = hash[k];
                int n = j + 1;
                // The shift binds before the mask, so only the high nibble is kept despite sign
                // extension: byte -1 gives m = -1, m >>> 4 & 0xF = 15, and the pair reads "FF".
                hexChars[j] = hexDigits[0xF & m >>> 4];
                j = n + 1;
                hexChars[n] = hexDigits[(m & 0xF)];
            }
            String str = new String(hexChars);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
