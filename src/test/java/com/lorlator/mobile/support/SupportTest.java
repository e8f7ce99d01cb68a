/*
 * Tests the RC4 stream helpers: a single keystream checked against fixed output, and a pair of
 * DualRc4Cipher ends built from one shared key that must undo each other's encryption in both
 * directions.
 */
package com.lorlator.mobile.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SupportTest {
    @Test
    public void rc4StreamMatchesKnownKeystream() {
        byte[] data = "Plaintext".getBytes(StandardCharsets.US_ASCII);
        // crypt rewrites the array in place, which is why the same array is compared afterwards.
        // The key "Key" with "Plaintext" is a widely used RC4 test vector.
        new Rc4Stream("Key".getBytes(StandardCharsets.US_ASCII)).crypt(data);
        assertArrayEquals(new byte[] { (byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3 }, data);
    }

    @Test
    public void dualCipherDecryptsWhatThePeerEncryptsBothWaysAcrossMessages() {
        byte[] key = "session-key".getBytes(StandardCharsets.US_ASCII);
        DualRc4Cipher a = new DualRc4Cipher(key);
        DualRc4Cipher b = new DualRc4Cipher(key);
        // Two messages are sent in turn so that the cipher state carried from the first one must
        // still line up on both ends for the second.
        for (String text : new String[] { "first message", "second one" }) {
            byte[] plain = text.getBytes(StandardCharsets.US_ASCII);
            // The plaintext is cloned before each encrypt because the result is compared against
            // the untouched original.
            byte[] wire = a.encrypt(plain.clone());
            assertFalse(Arrays.equals(plain, wire));
            assertArrayEquals(plain, b.decrypt(wire));
            // The reverse direction, where b encrypts and a decrypts, is checked inside the same
            // loop.
            assertArrayEquals(plain, a.decrypt(b.encrypt(plain.clone())));
        }
    }
}
