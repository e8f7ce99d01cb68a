/*
 * Encrypts and decrypts packet buffers with a stream cipher keyed by setKey. It uses the native
 * routines when nativeAvailable is set and the Java StreamCipherPair otherwise.
 */
package com.yy.sdk.util;

import java.nio.ByteBuffer;

public class RC4Crypt {
    private static boolean nativeAvailable;
    private StreamCipherPair cipher;
    private byte[] key;

    private native boolean doDecrypt(ByteBuffer byteBuffer, byte[] bArr);

    private native boolean doEncrypt(ByteBuffer byteBuffer, byte[] bArr);

    /**
     * A new key replaces the cipher pair, which restarts both keystreams from the beginning.
     */
    public final void setKey(byte[] bArr) {
        this.key = bArr;
        this.cipher = new StreamCipherPair(this.key);
    }

    // Without a key the buffer is passed through unchanged.
    public final ByteBuffer encrypt(ByteBuffer byteBuffer) {
        if (this.key != null) {
            if (nativeAvailable) {
                // The native path copies the data into a fresh buffer, so the caller's buffer
                // keeps its plaintext and is rewound for reuse.
                ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.limit());
                allocate.put(byteBuffer);
                allocate.flip();
                doEncrypt(allocate, this.key);
                byteBuffer.rewind();
                byteBuffer = allocate;
            } else if (this.cipher != null) {
                // Reading limit bytes requires the buffer to be at position 0. The keystream
                // advances with each call, so packets must be encrypted in the order they are
                // sent.
                byte[] bytes = new byte[byteBuffer.limit()];
                byteBuffer.get(bytes);
                byteBuffer.rewind();
                this.cipher.encrypt(bytes);
                byteBuffer = ByteBuffer.wrap(bytes);
            } else {
                byteBuffer = null;
            }
        }
        return byteBuffer;
    }

    public final boolean decrypt(ByteBuffer byteBuffer) {
        if (this.key != null) {
            if (nativeAvailable) {
                return doDecrypt(byteBuffer, this.key);
            }
            if (this.cipher != null) {
                byte[] bArr = new byte[byteBuffer.limit()];
                byteBuffer.get(bArr);
                this.cipher.decrypt(bArr);
                // Decryption happens in place: after the flip, the buffer holds the plaintext from
                // position 0 up to its old length.
                byteBuffer.clear();
                byteBuffer.put(bArr);
                byteBuffer.flip();
                return true;
            }
            return false;
        }
        // With no key set, decrypt leaves the data unchanged and reports success.
        return true;
    }
}
