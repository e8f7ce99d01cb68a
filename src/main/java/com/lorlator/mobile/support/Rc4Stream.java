/*
 * RC4 stream cipher: the constructor runs the key schedule over the 256-byte state sb, and crypt
 * XORs keystream bytes into data in place, keeping x and y so consecutive calls continue one
 * keystream. Decrypting means running a same-keyed instance over the bytes in the same order.
 */
package com.lorlator.mobile.support;

public final class Rc4Stream {
    private byte[] extKey;
    private int x;
    private int y;
    private byte[] sb;

    public Rc4Stream(byte[] key) {
        this.sb = null;
        this.x = 0;
        this.y = 0;
        this.extKey = null;
        setKey(key);
    }

    private void setKey(byte[] key) {
        this.extKey = key;
        this.x = 0;
        this.y = 0;
        if (this.sb == null) {
            this.sb = new byte[256];
        }
        int index1 = 0;
        int keyIndex = 0;
        for (int i = 0; i < 256; i++) {
            this.sb[i] = (byte) i;
        }
        for (int i = 0; i < 256; i++) {
            // Adding a signed sb byte works because & 255 reduces mod 256; the key repeats through
            // keyIndex, and an empty key throws.
            index1 = (((this.extKey[keyIndex] & 255) + this.sb[i]) + index1) & 255;
            byte index2 = this.sb[i];
            this.sb[i] = this.sb[index1];
            this.sb[index1] = index2;
            keyIndex = (keyIndex + 1) % this.extKey.length;
        }
    }

    public final void crypt(byte[] data) {
        for (int offset = 0; offset < data.length + 0; offset++) {
            this.x = (this.x + 1) & 255;
            this.y = (this.sb[this.x] + this.y) & 255;
            byte tmp = this.sb[this.x];
            this.sb[this.x] = this.sb[this.y];
            this.sb[this.y] = tmp;
            int t = (this.sb[this.x] + this.sb[this.y]) & 255;
            data[offset] = (byte) (this.sb[t] ^ data[offset]);
        }
    }
}
