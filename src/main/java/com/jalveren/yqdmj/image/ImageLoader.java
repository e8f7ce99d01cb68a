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

/**
 * Two-level image cache: memory, then disk, then HTTP. Results from loadImage reach listeners as
 * (pid, bitmap).
 */
public final class ImageLoader {
	private static ImageLoader instance;
	MemoryCache memoryCache = new MemoryCache();
	private Context context = null;
	private ExecutorService executor = null;
	private List listeners = new CopyOnWriteArrayList();
	private PathResolver pathResolver;

	public ImageLoader(Context paramContext) {
		int i = Runtime.getRuntime().availableProcessors();

		this.pathResolver = new ImagePathResolver();
		this.context = paramContext;
		// The pool has one thread more than the number of cores.
		this.executor = Executors.newFixedThreadPool(i + 1);
		this.listeners.clear();
	}

	public final void addListener(ImageListener paramImageListener) {
		if (!this.listeners.contains(paramImageListener))
			this.listeners.add(paramImageListener);
	}

	public final void removeListener(ImageListener paramImageListener) {
		this.listeners.remove(paramImageListener);
	}

	/**
	 * Called from pool threads by LoadTask. A listener that throws does not stop the others.
	 */
	public final void notifyListeners(String paramString, Bitmap paramBitmap) {
		Iterator localIterator = this.listeners.iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;
			ImageListener localImagneListener = (ImageListener) localIterator
					.next();
			try {
				localImagneListener.onImageLoaded(paramString, paramBitmap);
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Lazy singleton. Only the Context passed on the first call is kept.
	 */
	public static ImageLoader getInstance(Context paramContext) {
		if (instance == null)
			instance = new ImageLoader(paramContext);
		return instance;
	}

	/**
	 * A cache hit or "system" notifies listeners synchronously. A miss with isDownload false
	 * notifies nobody.
	 */
	public final void loadImage(String paramString, boolean isDownload) {
		if (TextUtils.isEmpty(paramString))
			return;

		Bitmap bitmap = memoryCache.get(paramString);
		if (bitmap != null) {
			notifyListeners(paramString, bitmap);
		} else if (paramString.equals("system")) {
			BitmapLoader.getInstance();
			bitmap = BitmapLoader.loadBitmap(this.context,
					R.drawable.app_system_notice, null);
			notifyListeners(paramString, bitmap);
		} else if (isDownload) {
			LoadRequest localLoadRequest = new LoadRequest(this, paramString,
					this);
			this.executor.submit(new LoadTask(this, localLoadRequest));
		}
	}

	/**
	 * Returns null on a miss. It queues at most one download per name, using syncPlayerMap as the
	 * in-flight marker, so callers poll until the cache fills.
	 */
	public final Bitmap getBitmap(String name) {
		Bitmap localBitmap = this.memoryCache.get(name);
		if (localBitmap == null) {
			if (GameGlobals.syncPlayerMap.get(name) == null) {
				GameGlobals.syncPlayerMap.put(name, 0);
				this.executor.submit(new DownloadTask(this, name));
				localBitmap = null;
			}
		}
		return localBitmap;
	}

	/**
	 * Tries the disk file first. An undecodable file is deleted and fetched again. There are up to
	 * 3 HTTP attempts 1 s apart, and null is returned after all of them fail.
	 */
	public final Bitmap downloadBitmap(String pid) {
		int i = 0;
		String serverPath = "http://" + ApplicationContext.resourceIp + ":"
				+ ApplicationContext.resourcePort + "/servlet/ImageManager?uid=10000001&pid=";
		
		File file = this.pathResolver.resolveFile(pid);
		
		Bitmap bitmap;
		// file is null when pid resolves outside the directory. The disk is then neither read nor
		// written.
		if ((file != null) && (file.exists())) {
			bitmap = decodeFile(file);
			if (bitmap != null) {
				return bitmap;
			}
			FileUtil.deleteFileRecursive(file);
			file = this.pathResolver.resolveFile(pid);
		}

		while (i < 3) {
			HttpClient localHttpClient = new DefaultHttpClient();
			try {
				// 3 s to connect and 5 s per read.
				HttpConnectionParams.setConnectionTimeout(localHttpClient.getParams(), 3000);
				HttpConnectionParams.setSoTimeout(localHttpClient.getParams(), 5000);
				
				HttpResponse localHttpResponse = localHttpClient.execute(new HttpGet(serverPath + pid));
				int j = localHttpResponse.getStatusLine().getStatusCode(); 
				// A non-200 reply returns the default head bitmap at once, without a retry.
				if (j != 200) {
					System.out.println("失败!!!");
					Log.d("ImageLoader", "http get " + serverPath + "fail:" + j);
					return ApplicationContext.getDefaultHeadBitmap();
				}
				InputStream localInputStream = localHttpResponse.getEntity()
						.getContent();
				// Fixed 131072-byte buffer. A larger body stops at the chunk that no longer fits,
				// through the catch below.
				ByteBuffer localByteBuffer = ByteBuffer.allocate(131072);
				byte[] arrayOfByte = new byte[1024];
				// Read errors are ignored; whatever has arrived so far is decoded
				try {
					while (true) {
						int k = localInputStream.read(arrayOfByte, 0, 1024);
						if (k == -1)
							break;
						if (k != 0)
							localByteBuffer.put(arrayOfByte, 0, k);
					}
				} catch (Exception readException) {
				}
				localInputStream.close();
				long l = localByteBuffer.position();
				bitmap = decodeBuffer(localByteBuffer, (int) l);
				localByteBuffer.rewind();
				// The raw bytes are saved so that the next call decodes from disk instead of the
				// network.
				if (file != null) {
					OutputStream localOutputStream = new FileOutputStream(
							file);
					try {
						localOutputStream.write(
								localByteBuffer.array(), 0, (int) l);
					} finally {
						localOutputStream.close();
					}
				}
				return bitmap;
			} catch (Exception e) {
				i++;
				// The 1 s sleep happens only between attempts, not after the third.
				if (i < 3) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException interruptedException) {
					}
				} else {
					Log.e("", "getBitmap catch Exception...\nmessage = "
							+ e.getMessage());
				}
			} finally {
				localHttpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	/**
	 * Picks the largest power-of-two sample size that keeps both sides at least 200. For example,
	 * 1000x800 becomes 250x200 with sample size 4. The result is copied to RGB_565 at 2 bytes per
	 * pixel.
	 */
	private static Bitmap decodeBuffer(ByteBuffer paramByteBuffer, int paramInt) {
		try {
			BitmapFactory.Options localOptions1 = new BitmapFactory.Options();
			localOptions1.inJustDecodeBounds = true;
			paramByteBuffer.position();
			paramByteBuffer.rewind();
			BitmapFactory.decodeByteArray(paramByteBuffer.array(), 0, paramInt,
					localOptions1);
			int i = localOptions1.outWidth;
			int j = localOptions1.outHeight;
			int k = 1;
			int m = i;
			int n = j;
			while (true) {
				if ((m / 2 < 200) || (n / 2 < 200)) {
					BitmapFactory.Options localOptions2 = new BitmapFactory.Options();
					localOptions2.inSampleSize = k;
					paramByteBuffer.rewind();
					Bitmap localBitmap = BitmapFactory.decodeByteArray(
							paramByteBuffer.array(), 0, paramInt,
							localOptions2);
					if (localBitmap != null)
						return localBitmap.copy(Bitmap.Config.RGB_565, false);
					break;
				}
				m /= 2;
				n /= 2;
				k *= 2;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	private static Bitmap decodeFile(File paramFile) {
		Bitmap localBitmap = null;
		try {
			BitmapFactory.Options localOptions1 = new BitmapFactory.Options();
			localOptions1.inJustDecodeBounds = true;

			InputStream boundsStream = new FileInputStream(paramFile);
			try {
				BitmapFactory.decodeStream(boundsStream, null,
						localOptions1);
			} finally {
				boundsStream.close();
			}
			int inde = localOptions1.outWidth;
			int outw = localOptions1.outHeight;
			int inSampleSize = 1;
			int w = inde;
			int h = outw;
			// Same halving rule as decodeBuffer, so disk and network images come out the same
			// size.
			while ((w / 2 >= 200) && (h / 2 >= 200)) {
				w /= 2;
				h /= 2;
				inSampleSize *= 2;
			}
			BitmapFactory.Options localOptions2 = new BitmapFactory.Options();
			localOptions2.inSampleSize = inSampleSize;

			Bitmap rawBit;
			InputStream pixelStream = new FileInputStream(paramFile);
			try {
				rawBit = BitmapFactory.decodeStream(pixelStream, null,
						localOptions2);
			} finally {
				pixelStream.close();
			}
			if (rawBit != null)
				localBitmap = rawBit.copy(Bitmap.Config.RGB_565, false);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return localBitmap;
	}

	public final void clearCache() {
		this.memoryCache.clear();
	}

	/**
	 * Copies until EOF. Read or write errors end the copy silently, and neither stream is closed.
	 */
	public static void copyStream(InputStream paramInputStream,
			OutputStream paramOutputStream) {
		byte[] buffer;
		try {
			buffer = new byte[1024];
			while (true) {
				int length = paramInputStream.read(buffer, 0, 1024);
				if (length == -1)
					break;
				paramOutputStream.write(buffer, 0, length);
			}
		} catch (Exception localException) {
		}
	}
}
