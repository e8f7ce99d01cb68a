/*
 * Decodes drawable resources into bitmaps, with or without a scaling matrix. Both loaders are
 * static, so the lazily created instance holds no state they read.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 从资源加载图片; 调用前先 getInstance().
 */
public final class BitmapLoader {
	private static BitmapLoader instance;

	private BitmapLoader() {}

	public static BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	// options 为 null 时按默认方式解码; 解码失败返回 null
	public static Bitmap loadBitmap(Context context, int resId, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	// 按矩阵缩放后的图片
	public static Bitmap loadScaled(Context context, int resId, Matrix matrix) {
		Bitmap bitmap = loadBitmap(context, resId, null);
		if (bitmap == null) {
			return null;
		}
		// The filter flag true smooths the resampling. For example, a decoded 100x50 image under a
		// 2x scale matrix comes back as 200x100.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
