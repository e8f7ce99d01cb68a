/*
 * Encrypts and decrypts the persisted login data with AES in CBC mode with PKCS5 padding, using a
 * 16-byte key built from the device's phone type and IMEI, and a fixed IV. Both directions rebuild
 * the key on each call, so data written under one device identity decrypts only while that
 * identity is unchanged. Each listed cipher failure is logged and reported as a null result.
 */
package com.yy.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.util.Logger;
import com.yy.sdk.util.PhoneInfo;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UserDataCrypto {

    /**
     * When the phone type is 0 or the IMEI is empty, the shared base array itself is returned as
     * the key; otherwise the IMEI bytes are folded into a fresh 16-byte copy of it.
     */
    private static byte[] deriveKey(Context context) {
        int phoneType = PhoneInfo.getPhoneType(context);
        String imei = PhoneInfo.getImei(context);
        if (phoneType == 0)
            return emptyBytes;
        if (TextUtils.isEmpty(imei)) {
            Logger.error("", "## no imei though phone type=" + phoneType);
            return emptyBytes;
        }
        // Only the first 16 IMEI bytes count, because the result takes its length from the base; a
        // 15-character IMEI changes bytes 0 to 14 and leaves byte 15 as it is in the base.
        return xorBytes(emptyBytes, imei.getBytes());
    }

    // XORs base with mask; bytes past the end of mask count as zero.
    private static byte[] xorBytes(byte[] base, byte[] mask) {
        byte[] result = new byte[base.length];
        // The loop ends only through the return, once i reaches base.length.
        for (int i = 0; ; ++i) {
            if (i >= base.length)
                return result;
            int j = base[i];
            int k;
            if (i < mask.length) {
                k = mask[i];
            } else {
                k = 0;
            }
            result[i] = (byte) (j ^ k);
        }
    }

    public static byte[] encrypt(Context context, byte[] data) {
        SecretKeySpec keySpec = new SecretKeySpec(deriveKey(context), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, keySpec, ivSpec);
            // Output is the input rounded up to the next 16-byte block, with a whole extra block
            // when the input is already aligned: 20 bytes become 32, and 32 become 48.
            result = cipher.doFinal(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            Logger.errorWithThrowable("", "sdk cipher.encrypt failed", e);
        } catch (javax.crypto.NoSuchPaddingException e) {
            Logger.errorWithThrowable("", "sdk cipher.encrypt failed", e);
        } catch (java.security.InvalidKeyException e) {
            Logger.errorWithThrowable("", "sdk cipher.encrypt failed", e);
        } catch (java.security.InvalidAlgorithmParameterException e) {
            Logger.errorWithThrowable("", "sdk cipher.encrypt failed", e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            Logger.errorWithThrowable("", "sdk cipher.encrypt failed", e);
        } catch (javax.crypto.BadPaddingException e) {
            Logger.errorWithThrowable("", "sdk cipher.encrypt failed", e);
        }
        // Null after a cipher failure; LoginInfo.save treats null as a reason not to write.
        return result;
    }

    public static byte[] decrypt(Context context, byte[] data) {
        byte[] result = null;
        SecretKeySpec keySpec = new SecretKeySpec(deriveKey(context), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; input whose length is not a multiple of 16 fails with
            // IllegalBlockSizeException.
            cipher.init(2, keySpec, ivSpec);
            result = cipher.doFinal(data);
        } catch (java.security.InvalidKeyException e) {
            Logger.errorWithThrowable("", "sdk cipher.decrypt failed", e);
        } catch (java.security.InvalidAlgorithmParameterException e) {
            Logger.errorWithThrowable("", "sdk cipher.decrypt failed", e);
        } catch (java.security.NoSuchAlgorithmException e) {
            Logger.errorWithThrowable("", "sdk cipher.decrypt failed", e);
        } catch (javax.crypto.NoSuchPaddingException e) {
            Logger.errorWithThrowable("", "sdk cipher.decrypt failed", e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            Logger.errorWithThrowable("", "sdk cipher.decrypt failed", e);
        } catch (javax.crypto.BadPaddingException e) {
            Logger.errorWithThrowable("", "sdk cipher.decrypt failed", e);
        }
        // A null result here makes LoginInfo delete its data file.
        return result;
    }

    /**
     * Shared base for every derived key; its 16-byte length sets the AES-128 key size.
     */
    private static final byte[] emptyBytes = new byte[16];
    /**
     * Encrypt and decrypt must use an identical IV, and both read this one array.
     */
    private static final byte[] iv = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
}
