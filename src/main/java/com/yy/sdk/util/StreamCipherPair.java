/*
 * Keeps separate encrypt and decrypt RC4 states built from one key, so each direction advances its
 * own keystream. Both methods change the array in place and return it.
 */
package com.yy.sdk.util;

public final class StreamCipherPair {
    private Rc4State encryptState;
    private Rc4State decryptState;

    public StreamCipherPair(byte[] bArr) {
        this.encryptState = new Rc4State(bArr);
        this.decryptState = new Rc4State(bArr);
    }

    public final byte[] encrypt(byte[] bArr) {
        this.encryptState.transform(bArr);
        return bArr;
    }

    public final byte[] decrypt(byte[] bArr) {
        this.decryptState.transform(bArr);
        return bArr;
    }
}
