/*
 * Background job that ImageLoader.getBitmap queues. It downloads one image and caches a non-null
 * result, then clears the name's marker in GameGlobals.syncPlayerMap so a later getBitmap may
 * request the image again.
 */
package com.jalveren.yqdmj.image;

import android.graphics.Bitmap;

import com.jalveren.yqdmj.global.GameGlobals;

final class DownloadTask implements Runnable {
	Bitmap bitmap;
	final ImageLoader loader;
	String url;

	DownloadTask(ImageLoader loader, String url) {
		this.loader = loader;
		this.url = url;
	}

	@Override
	public final void run() {
		if ((!this.url.equals("default")) && (!this.url.equals(""))) {
			this.bitmap = this.loader.downloadBitmap(this.url);
			if (this.bitmap != null) {
				this.loader.memoryCache.put(this.url, this.bitmap);
			} else {
				try {
					// After a failed download the marker stays set for five more seconds, so
					// repeated getBitmap calls cannot start another download at once.
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			GameGlobals.syncPlayerMap.remove(url);
		}
	}
}
