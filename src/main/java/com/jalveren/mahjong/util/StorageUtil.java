/*
 * Chooses a root folder ending in a slash: the external storage directory when its state is
 * "mounted", otherwise the data/ subfolder of the data directory.
 */
package com.jalveren.mahjong.util;

import android.os.Environment;

public final class StorageUtil {
	private static final LogConfig log = LogFactory.getLogger();

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	public static String getStoragePath() {
		return isExternalStorageMounted() ? Environment
				.getExternalStorageDirectory().getAbsolutePath() + "/" : Environment
				.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
