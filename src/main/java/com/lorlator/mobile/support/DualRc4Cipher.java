/*
 * Encrypts and decrypts in place with two RC4 streams built from one key, so each direction keeps
 * its own keystream position.
 */
package com.lorlator.mobile.support;

public final class DualRc4Cipher {
    private Rc4Stream decryptor;
    private Rc4Stream encryptor;

    public DualRc4Cipher(byte[] key) {
        this.encryptor = null;
        this.decryptor = null;
        this.encryptor = new Rc4Stream(key);
        this.decryptor = new Rc4Stream(key);
    }

    public final byte[] encrypt(byte[] data) {
        this.encryptor.crypt(data);
        return data;
    }

    public final byte[] decrypt(byte[] data) {
        this.decryptor.crypt(data);
        return data;
    }
}
