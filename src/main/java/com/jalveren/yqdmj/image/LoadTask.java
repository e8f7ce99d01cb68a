/*
 * Pool job that ImageLoader.loadImage queues. It downloads one id and caches a successful result.
 * Every branch then notifies listeners, substituting the default head bitmap for failed downloads
 * and for the ids "default" and empty.
 */
package com.jalveren.yqdmj.image;

import android.graphics.Bitmap;

import com.jalveren.mahjong.ApplicationContext;

final class LoadTask implements Runnable {
	final ImageLoader loader;
	Bitmap bitmap;
	LoadRequest request;

	LoadTask(ImageLoader loader, LoadRequest request) {
		this.loader = loader;
		this.bitmap = null;
		this.request = request;
	}

	@Override
	public final void run() {
		if ((!this.request.url.equals("default"))
				&& (!this.request.url.equals(""))) {
			this.bitmap = loader.downloadBitmap(this.request.url);
			if (this.bitmap != null) {
				this.loader.memoryCache.put(this.request.url, this.bitmap);
			} else {
				this.bitmap = ApplicationContext.getDefaultHeadBitmap();
			}
		} else {
			this.bitmap = ApplicationContext.getDefaultHeadBitmap();
		}

		// Notification runs on the pool thread, so listeners that touch views must hand off to the
		// UI thread.
		this.request.listener.notifyListeners(this.request.url, this.bitmap);
	}
}
