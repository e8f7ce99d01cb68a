/*
 * Runnable that writes the pending share bitmap to external storage as a quality-60 JPEG at
 * ApplicationContext.shareFilePath. It then recycles the bitmap and clears
 * GameGlobals.isSeatChanged, the flag GameShareMenuClickListener checks before sharing.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class BitmapSaver implements Runnable {
	final GameShareMenu menu;

	BitmapSaver(GameShareMenu share) {
		this.menu = share;
	}

	public final void run() {
		// Does nothing without a bitmap; on an I/O error the bitmap and the flag are left as they
		// were.
		if (ApplicationContext.shareBitmap != null) {
			String imagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ ApplicationContext.shareFilePath;
			try {
				FileOutputStream fos = new FileOutputStream(imagePath);
				ApplicationContext.shareBitmap.compress(Bitmap.CompressFormat.JPEG,
						60, fos);
				fos.flush();
				fos.close();

				ApplicationContext.shareBitmap.recycle();
				ApplicationContext.shareBitmap = null;

				GameGlobals.isSeatChanged = false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
