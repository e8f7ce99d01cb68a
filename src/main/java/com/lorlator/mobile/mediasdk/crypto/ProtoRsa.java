/*
 * Keeps one process-wide 2048-bit RSA key pair, with public exponent F4, and a cipher bound to its
 * private key. getInstance builds the pair and the cipher lazily under the class lock.
 * getPublicKey hands out the public half, and decrypt runs PKCS#1 v1.5 padded ciphertext through
 * the shared cipher. Errors are logged, not thrown, so callers get null from getInstance or
 * decrypt instead of an exception.
 */
package com.lorlator.mobile.mediasdk.crypto;

import com.lorlator.mobile.util.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class ProtoRsa {
    private static ProtoRsa instance = null;
    private Cipher cipher = null;
    private RSAPrivateKey privateKey = null;
    private RSAPublicKey publicKey = null;

    private ProtoRsa() {
    }

    /**
     * Generates the key pair and decrypting cipher on first use; returns null
     * if that failed.
     */
    public static synchronized ProtoRsa getInstance() {
        if (instance == null) {
            ProtoRsa rsa = new ProtoRsa();
            try {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                keyGen.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
                KeyPair pair = keyGen.generateKeyPair();
                rsa.publicKey = (RSAPublicKey) pair.getPublic();
                rsa.privateKey = (RSAPrivateKey) pair.getPrivate();
                rsa.cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                // Mode 2 is Cipher.DECRYPT_MODE, so the shared cipher can only decrypt, and it
                // does so with the private key.
                rsa.cipher.init(2, rsa.privateKey);
                // The instance is published only after every step has succeeded. On any caught
                // exception it stays null, getInstance returns null, and the next call generates a
                // new pair.
                instance = rsa;
            } catch (NoSuchAlgorithmException e) {
                Logger.error("yy-media", "ProtoRSA.generate()" + e);
            } catch (InvalidAlgorithmParameterException e2) {
                Logger.error("yy-media", "ProtoRSA.generate()" + e2);
            } catch (NoSuchPaddingException e3) {
                Logger.error("yy-media", "ProtoRSA.generate()" + e3);
            } catch (InvalidKeyException e4) {
                Logger.error("yy-media", "ProtoRSA.generate()" + e4);
            }
        }
        return instance;
    }

    public final RSAPublicKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * Synchronized because the one Cipher object is shared and stateful; doFinal returns it to its
     * initialised state, so calls can follow one another. Input longer than the 256-byte modulus,
     * or input with bad padding, yields null.
     */
    public final synchronized byte[] decrypt(byte[] data) {
        try {
            return this.cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            Logger.error("yy-media", "ProtoRSA.decryptData()" + e);
        } catch (BadPaddingException e2) {
            Logger.error("yy-media", "ProtoRSA.decryptData()" + e2);
        }
        return null;
    }
}
