/*
 * Encrypts or decrypts a ByteBuffer in place with the key given to setKey. It uses the native
 * methods when nativeMode is set, and otherwise a DualRc4Cipher built from that key.
 */
package com.lorlator.mobile.util;

import com.lorlator.mobile.support.DualRc4Cipher;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RC4Crypt {
	private static boolean nativeMode;
	private byte[] key;
	private DualRc4Cipher cipher;

	public final void setKey(byte[] key) {
		this.key = key;
		this.cipher = new DualRc4Cipher(this.key);
	}

	/**
	 * With no key set, the buffer is left untouched and true is returned; decrypt behaves the
	 * same. The Java path reads limit() bytes from the current position, so the position must be
	 * 0. Afterwards the position is 0 and the limit is unchanged.
	 */
	public final boolean encrypt(ByteBuffer data) {
		boolean ret = true;
		byte[] k = this.key;
		if (k != null) {
			if (nativeMode) {
				ret = doEncrypt(data, k);
			} else if (this.cipher != null) {
				byte[] encoded = new byte[data.limit()];
				data.get(encoded);
				this.cipher.encrypt(encoded);
				((Buffer) data).clear();
				data.put(encoded);
				((Buffer) data).flip();
			} else {
				ret = false;
			}
		}
		return ret;
	}

	public final boolean decrypt(ByteBuffer data) {
		boolean ret = true;
		byte[] k = this.key;
		if (k != null) {
			if (nativeMode) {
				ret = doDecrypt(data, k);
			} else if (this.cipher != null) {
				byte[] decoded = new byte[data.limit()];
				data.get(decoded);
				this.cipher.decrypt(decoded);
				((Buffer) data).clear();
				data.put(decoded);
				((Buffer) data).flip();
			} else {
				ret = false;
			}
		}
		return ret;
	}

	private native boolean doDecrypt(ByteBuffer byteBuffer, byte[] bArr);

	private native boolean doEncrypt(ByteBuffer byteBuffer, byte[] bArr);
}
