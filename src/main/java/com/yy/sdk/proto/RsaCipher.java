/*
 * Lazily creates one process-wide RSA key pair and a cipher that decrypts with its private key.
 * Callers hand out the public key from getPublicKey so data can be encrypted for this side, then
 * pass the ciphertext to decrypt. getInstance must succeed before either method is usable, and
 * every decrypt call shares the one Cipher.
 */
package com.yy.sdk.proto;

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

import com.yy.sdk.util.Logger;

public final class RsaCipher {

    private static RsaCipher instance = null;
    private RSAPublicKey publiceKey = null;
    private RSAPrivateKey privateKey = null;
    private Cipher cipher = null;

    private RsaCipher() {
    }

    /**
     * Synchronized so only one key pair is generated. instance is assigned only after every step
     * succeeds, so on failure the error is logged, null is returned, and the next call tries
     * again.
     */
    public synchronized static RsaCipher getInstance() {
        if (instance == null) {
            RsaCipher i = new RsaCipher();
            try {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                // Uses a 2048-bit modulus with public exponent F4, which is 65537.
                RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);
                keyGen.initialize(spec);
                KeyPair kp = keyGen.generateKeyPair();
                i.publiceKey = (RSAPublicKey)kp.getPublic();
                i.privateKey = (RSAPrivateKey)kp.getPrivate();
                i.cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                i.cipher.init(Cipher.DECRYPT_MODE, i.privateKey);
                instance = i;
            } catch (NoSuchAlgorithmException nse) {
                Logger.error("lorlator-network", nse.toString());
            } catch (InvalidAlgorithmParameterException iape) {
                Logger.error("lorlator-network", iape.toString());
            } catch (NoSuchPaddingException nspe) {
                Logger.error("lorlator-network", nspe.toString());
            } catch (InvalidKeyException ie) {
                Logger.error("lorlator-network", ie.toString());
            }
        }
        return instance;
    }

    public final RSAPublicKey getPublicKey() {
        return this.publiceKey;
    }

    /**
     * Synchronized because a single Cipher instance is not safe for concurrent use. Returns null
     * when the input has a wrong block size or bad padding.
     */
    public final synchronized byte[] decrypt(byte[] data) {
        try {
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException ibse) {
            Logger.error("lorlator-network", ibse.toString());
        } catch (BadPaddingException bpe) {
            Logger.error("lorlator-network", bpe.toString());
        }
        return null;
    }
}
