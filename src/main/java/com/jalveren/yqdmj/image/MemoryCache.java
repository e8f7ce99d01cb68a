/*
 * Bitmap cache keyed by image id and shared by the loader's pool threads. It tracks the summed
 * pixel bytes and evicts the least recently used entries once the total exceeds 3 MiB.
 */
package com.jalveren.yqdmj.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MemoryCache {
	/**
	 * Access order (true) makes get move an entry to the end, so iteration starts at the least
	 * recently used entry.
	 */
	private Map entries = Collections
			.synchronizedMap(new LinkedHashMap(10, 1.5F, true));
	private long currentSize = 0L;
	private long maxSize = 1000000L;

	public MemoryCache() {
		this.maxSize = 3145728L;
	}

	public final Bitmap get(String key) {
		Bitmap bitmap = null;
		try {
			bitmap = !this.entries.containsKey(key) ? null
					: (Bitmap) this.entries.get(key);
		} catch (NullPointerException exception) {

		}
		return bitmap;
	}

	/**
	 * An existing key is left unchanged. Eviction walks from the oldest entry until the total
	 * fits. For example, a 200x200 RGB_565 bitmap takes 80,000 bytes, so about 39 fit. An entry
	 * larger than the whole budget empties the cache, itself included.
	 */
	public final void put(String key, Bitmap bitmap) {
		try {
			synchronized (this.entries) {
			if (!this.entries.containsKey(key)) {
				this.entries.put(key, bitmap);
				this.currentSize += sizeOf(bitmap);
				if (this.currentSize > this.maxSize) {
					Iterator iterator = this.entries.entrySet().iterator();
					while (true) {
						if (!iterator.hasNext())
							return;
						Map.Entry entry = (Map.Entry) iterator.next();
						this.currentSize -= sizeOf((Bitmap) entry
								.getValue());
						iterator.remove();
						if (this.currentSize <= this.maxSize)
							return;
					}
				}
			}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	public final void clear() {
		this.currentSize = 0L;
		this.entries.clear();
	}

	private static long sizeOf(Bitmap bitmap) {
		if (bitmap == null)
			return 0L;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
