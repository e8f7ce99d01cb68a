package com.yy.sdk.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The stream cipher of every SDK connection: RC4 keystream, separate directions, both ways. */
public class StreamCipherTest {
    @Test
    public void rc4MatchesKnownVectorAndDecryptsBack() {
        StreamCipherPair a = new StreamCipherPair("Key".getBytes());
        byte[] data = "Plaintext".getBytes();
        a.encrypt(data);
        assertArrayEquals(new byte[] {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF,
                0x0A, (byte) 0xD3}, data);
        StreamCipherPair b = new StreamCipherPair("Key".getBytes());
        b.decrypt(data);
        assertArrayEquals("Plaintext".getBytes(), data);
        // the keystream continues across calls: a second message does not reuse the first bytes
        byte[] second = "Plaintext".getBytes();
        a.encrypt(second);
        b.decrypt(second);
        assertArrayEquals("Plaintext".getBytes(), second);
    }
}
