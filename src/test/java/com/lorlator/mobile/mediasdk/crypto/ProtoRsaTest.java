/*
 * Checks that ProtoRsa's singleton key pair decrypts a short key that a peer encrypted with its
 * public key through the standard javax.crypto Cipher.
 */
package com.lorlator.mobile.mediasdk.crypto;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** RSA/None/PKCS1Padding comes from the Conscrypt provider Robolectric installs, as on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtoRsaTest {
    @Test
    public void decryptsWhatThePeerEncryptsWithItsPublicKey() throws Exception {
        ProtoRsa rsa = ProtoRsa.getInstance();
        // For RSA, ECB names single-block processing, so this peer cipher matches the None mode
        // used on the decrypting side.
        Cipher peer = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        peer.init(Cipher.ENCRYPT_MODE, rsa.getPublicKey());
        // A 16-byte ASCII key, small enough to fit one PKCS#1 v1.5 block.
        byte[] rc4Key = "0123456789abcdef".getBytes("US-ASCII");
        assertArrayEquals(rc4Key, rsa.decrypt(peer.doFinal(rc4Key)));
    }
}
