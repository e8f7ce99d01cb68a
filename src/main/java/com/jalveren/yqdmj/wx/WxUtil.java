/*
 * Encodes a bitmap as PNG into a new byte array; PNG is lossless, so the quality argument of 100
 * has no effect.
 */
package com.jalveren.yqdmj.wx;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class WxUtil {
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}
}
