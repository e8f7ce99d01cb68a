/*
 * Stores each image id as the file pid plus ".jpg.yjy" in PathUtil's files directory, which is
 * also the containment root.
 */
package com.jalveren.yqdmj.image;

import com.jalveren.mahjong.util.PathUtil;

public final class ImagePathResolver extends PathResolver {
	@Override
	public final String buildFileName(String pid) {
		return PathUtil.getFilesPath() + pid + ".jpg.yjy";
	}

	@Override
	public final String getDirectory() {
		return PathUtil.getFilesPath();
	}
}
