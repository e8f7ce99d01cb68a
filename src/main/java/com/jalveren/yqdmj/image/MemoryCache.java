package com.jalveren.yqdmj.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MemoryCache {
	private Map entries = Collections
			.synchronizedMap(new LinkedHashMap(10, 1.5F, true));
	private long currentSize = 0L;
	private long maxSize = 1000000L;

	public MemoryCache() {
		// 3145728 bytes (3 × 1024 × 1024), overriding the field initializer.
		this.maxSize = 3145728L;
	}

	public final Bitmap get(String paramString) {
		Bitmap localObject = null;
		try {
			localObject = !this.entries.containsKey(paramString) ? null
					: (Bitmap) this.entries.get(paramString);
		} catch (NullPointerException localNullPointerException) {

		}
		return localObject;
	}

	public final void put(String paramString, Bitmap paramBitmap) {
		try {
			// An existing key is neither replaced nor counted twice.
			synchronized (this.entries) {
			if (!this.entries.containsKey(paramString)) {
				this.entries.put(paramString, paramBitmap);
				this.currentSize += sizeOf(paramBitmap);
				// Evicts from the least recently used end until within budget. A single bitmap
				// over 3 MiB ends up evicted as well.
				if (this.currentSize > this.maxSize) {
					Iterator localIterator = this.entries.entrySet().iterator();
					while (true) {
						if (!localIterator.hasNext())
							return;
						Map.Entry localEntry = (Map.Entry) localIterator.next();
						this.currentSize -= sizeOf((Bitmap) localEntry
								.getValue());
						localIterator.remove();
						if (this.currentSize <= this.maxSize)
							return;
					}
				}
			}
			}
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	public final void clear() {
		this.currentSize = 0L;
		this.entries.clear();
	}

	private static long sizeOf(Bitmap paramBitmap) {
		if (paramBitmap == null)
			return 0L;
		// For example, 250x200 in RGB_565 takes 500 × 200 = 100000 bytes.
		return paramBitmap.getRowBytes() * paramBitmap.getHeight();
	}
}
