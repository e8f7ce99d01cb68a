/*
 * Returns StorageUtil's storage root followed by com.gamemaker/files/; both branches give that
 * same string.
 */
package com.jalveren.mahjong.util;

public final class PathUtil {
	public static String getFilesPath() {
		return StorageUtil.isExternalStorageMounted() ? StorageUtil
				.getStoragePath() + "com.gamemaker/files/" : StorageUtil
				.getStoragePath() + "com.gamemaker/files/";
	}
}
