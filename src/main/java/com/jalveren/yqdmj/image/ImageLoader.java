/*
 * Fetches images by id from three places in turn: an in-memory cache, a local file, then an HTTP
 * request to the resource server. loadImage reports results through registered ImageListeners and
 * runs LoadTask on a fixed thread pool for misses. getBitmap returns at once and queues a
 * DownloadTask, which is guarded by the shared GameGlobals.syncPlayerMap marker. Both task types
 * call downloadBitmap and store its non-null result in memoryCache, which the pool threads share.
 * Decoded images are downsampled by powers of two and converted to RGB_565.
 */
package com.jalveren.yqdmj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.mahjong.util.BitmapLoader;
import com.jalveren.mahjong.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class ImageLoader {
	private static ImageLoader instance;
	/**
	 * Package-visible so that LoadTask and DownloadTask can store their results here.
	 */
	MemoryCache memoryCache = new MemoryCache();
	private Context context = null;
	private ExecutorService executor = null;
	/**
	 * The copy-on-write list lets notifyListeners iterate while other threads add or remove
	 * listeners.
	 */
	private List listeners = new CopyOnWriteArrayList();
	private PathResolver pathResolver;

	public ImageLoader(Context context) {
		int processorCount = Runtime.getRuntime().availableProcessors();

		this.pathResolver = new ImagePathResolver();
		this.context = context;
		// The pool size is processors plus one; for example, 4 cores give 5 concurrent tasks, and
		// further submissions wait in the queue.
		this.executor = Executors.newFixedThreadPool(processorCount + 1);
		this.listeners.clear();
	}

	public final void addListener(ImageListener listener) {
		// Duplicates are ignored, so each listener hears an image once.
		if (!this.listeners.contains(listener))
			this.listeners.add(listener);
	}

	public final void removeListener(ImageListener listener) {
		this.listeners.remove(listener);
	}

	public final void notifyListeners(String pid, Bitmap bitmap) {
		Iterator iterator = this.listeners.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			ImageListener listener = (ImageListener) iterator
					.next();
			// An exception from one listener is swallowed so that the remaining listeners are
			// still notified.
			try {
				listener.onImageLoaded(pid, bitmap);
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Creates the shared loader lazily; the context passed on the first call is the one kept.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context);
		return instance;
	}

	/**
	 * Cache hits and the "system" id notify listeners synchronously on the calling thread. Other
	 * ids are fetched on the pool only when isDownload is true; otherwise nothing is reported.
	 */
	public final void loadImage(String pid, boolean isDownload) {
		if (TextUtils.isEmpty(pid))
			return;

		Bitmap bitmap = memoryCache.get(pid);
		if (bitmap != null) {
			notifyListeners(pid, bitmap);
		} else if (pid.equals("system")) {
			BitmapLoader.getInstance();
			bitmap = BitmapLoader.loadBitmap(this.context,
					R.drawable.app_system_notice, null);
			notifyListeners(pid, bitmap);
		} else if (isDownload) {
			LoadRequest request = new LoadRequest(this, pid,
					this);
			this.executor.submit(new LoadTask(this, request));
		}
	}

	/**
	 * Returns the cached bitmap or null without blocking. A miss queues at most one DownloadTask
	 * per name, because syncPlayerMap holds the name until that task finishes, so callers poll
	 * again later.
	 */
	public final Bitmap getBitmap(String name) {
		Bitmap bitmap = this.memoryCache.get(name);
		if (bitmap == null) {
			if (GameGlobals.syncPlayerMap.get(name) == null) {
				GameGlobals.syncPlayerMap.put(name, 0);
				this.executor.submit(new DownloadTask(this, name));
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * Runs on pool threads. It returns a decoded local file if one exists, otherwise it makes up
	 * to three HTTP attempts. It returns null when every attempt throws or when the downloaded
	 * bytes do not decode.
	 */
	public final Bitmap downloadBitmap(String pid) {
		int tries = 0;
		String serverPath = "http://" + ApplicationContext.resourceIp + ":"
				+ ApplicationContext.resourcePort + "/servlet/ImageManager?uid=10000001&pid=";
		
		File file = this.pathResolver.resolveFile(pid);
		
		Bitmap bitmap;
		if ((file != null) && (file.exists())) {
			bitmap = decodeFile(file);
			if (bitmap != null) {
				return bitmap;
			}
			// A file that no longer decodes is deleted so that the download below rewrites it.
			FileUtil.deleteFileRecursive(file);
			file = this.pathResolver.resolveFile(pid);
		}

		while (tries < 3) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
				
				HttpResponse response = httpClient.execute(new HttpGet(serverPath + pid));
				int statusCode = response.getStatusLine().getStatusCode(); 
				if (statusCode != 200) {
					System.out.println("失败!!!");
					Log.d("ImageLoader", "http get " + serverPath + "fail:" + statusCode);
					// A non-200 status returns the default head image without retrying; callers
					// cache any non-null result, so that image is then cached under this pid.
					return ApplicationContext.getDefaultHeadBitmap();
				}
				InputStream inputStream = response.getEntity()
						.getContent();
				// Bodies are capped at 131072 bytes: a put past capacity throws and, like a read
				// error, ends reading with the bytes received so far.
				ByteBuffer byteBuffer = ByteBuffer.allocate(131072);
				byte[] readBuffer = new byte[1024];
				// Read errors are ignored; whatever has arrived so far is decoded
				try {
					while (true) {
						int readCount = inputStream.read(readBuffer, 0, 1024);
						if (readCount == -1)
							break;
						if (readCount != 0)
							byteBuffer.put(readBuffer, 0, readCount);
					}
				} catch (Exception readException) {
				}
				inputStream.close();
				long length = byteBuffer.position();
				bitmap = decodeBuffer(byteBuffer, (int) length);
				byteBuffer.rewind();
				// The raw bytes are saved even when decoding failed, so the next call's decodeFile
				// finds the file, fails to decode it and deletes it.
				if (file != null) {
					OutputStream outputStream = new FileOutputStream(
							file);
					try {
						outputStream.write(
								byteBuffer.array(), 0, (int) length);
					} finally {
						outputStream.close();
					}
				}
				return bitmap;
			} catch (Exception e) {
				tries++;
				if (tries < 3) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException interruptedException) {
					}
				} else {
					Log.e("", "getBitmap catch Exception...\nmessage = "
							+ e.getMessage());
				}
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	/**
	 * Makes two passes over the same bytes: a bounds-only decode, then a decode at the chosen
	 * inSampleSize. Halving continues while both halves stay at least 200; for example, 1000x800
	 * gives a sample size of 4 and about 250x200. An unreadable header leaves the width at -1, so
	 * sample size 1 is tried and null results.
	 */
	private static Bitmap decodeBuffer(ByteBuffer buffer, int length) {
		try {
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;
			buffer.position();
			buffer.rewind();
			BitmapFactory.decodeByteArray(buffer.array(), 0, length,
					boundsOptions);
			int outWidth = boundsOptions.outWidth;
			int outHeight = boundsOptions.outHeight;
			int inSampleSize = 1;
			int w = outWidth;
			int h = outHeight;
			while (true) {
				if ((w / 2 < 200) || (h / 2 < 200)) {
					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					decodeOptions.inSampleSize = inSampleSize;
					buffer.rewind();
					Bitmap bitmap = BitmapFactory.decodeByteArray(
							buffer.array(), 0, length,
							decodeOptions);
					if (bitmap != null)
						return bitmap.copy(Bitmap.Config.RGB_565, false);
					break;
				}
				w /= 2;
				h /= 2;
				inSampleSize *= 2;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same sizing rule as decodeBuffer. The file is opened twice because the bounds pass
	 * consumes the first stream. Any failure yields null.
	 */
	private static Bitmap decodeFile(File file) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;

			InputStream boundsStream = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(boundsStream, null,
						boundsOptions);
			} finally {
				boundsStream.close();
			}
			int outWidth = boundsOptions.outWidth;
			int outHeight = boundsOptions.outHeight;
			int inSampleSize = 1;
			int w = outWidth;
			int h = outHeight;
			while ((w / 2 >= 200) && (h / 2 >= 200)) {
				w /= 2;
				h /= 2;
				inSampleSize *= 2;
			}
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = inSampleSize;

			Bitmap rawBit;
			InputStream pixelStream = new FileInputStream(file);
			try {
				rawBit = BitmapFactory.decodeStream(pixelStream, null,
						decodeOptions);
			} finally {
				pixelStream.close();
			}
			if (rawBit != null)
				bitmap = rawBit.copy(Bitmap.Config.RGB_565, false);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return bitmap;
	}

	public final void clearCache() {
		this.memoryCache.clear();
	}

	/**
	 * Copies until the end of the stream, stops silently on any exception, and leaves both streams
	 * open for the caller.
	 */
	public static void copyStream(InputStream in,
			OutputStream out) {
		byte[] buffer;
		try {
			buffer = new byte[1024];
			while (true) {
				int length = in.read(buffer, 0, 1024);
				if (length == -1)
					break;
				out.write(buffer, 0, length);
			}
		} catch (Exception exception) {
		}
	}
}
