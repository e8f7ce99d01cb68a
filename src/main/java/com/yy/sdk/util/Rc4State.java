/*
 * Holds one RC4 keystream. The constructor runs key scheduling over a 256-byte permutation, and
 * transform continues the stream from the saved x and y, so repeated calls act as one long stream.
 */
package com.yy.sdk.util;

public final class Rc4State {
    private byte[] state = null;
    private int x = 0;
    private int y = 0;
    private byte[] key = null;

    // RC4 key scheduling
    public Rc4State(byte[] bArr) {
        this.key = bArr;
        this.x = 0;
        this.y = 0;
        if (this.state == null) {
            this.state = new byte[256];
        }
        for (int i = 0; i < 256; i++) {
            this.state[i] = (byte) i;
        }
        int j = 0;
        int keyIndex = 0;
        for (int i = 0; i < 256; i++) {
            // The key index wraps by the key length, so the key must be non-empty; an empty array
            // throws here. Signed bytes cause no error, because & 255 reduces each sum modulo 256.
            j = ((((j + (bArr[keyIndex] & 255)) + this.state[i]) & 255) + 0) & 255;
            byte b = this.state[i];
            this.state[i] = this.state[j];
            this.state[j] = b;
            keyIndex++;
            keyIndex = keyIndex % bArr.length;
        }
    }

    // XORs the keystream into the array in place
    public final void transform(byte[] bArr) {
        int offset = 0;
        int length = bArr.length;
        int pos = 0;
        while (true) {
            int end = length + offset;
            if (pos < end) {
                this.x = ((this.x & 255) + 1) & 255;
                this.y = (this.y + this.state[this.x]) & 255;
                byte b = this.state[this.x];
                this.state[this.x] = this.state[this.y];
                this.state[this.y] = b;
                // The + binds tighter than &, so the output index is the sum of the two swapped
                // bytes modulo 256.
                bArr[pos] = (byte) (this.state[this.state[this.x] + this.state[this.y] & 255] ^ bArr[pos]);
                pos++;
            } else {
                return;
            }
        }
    }
}
