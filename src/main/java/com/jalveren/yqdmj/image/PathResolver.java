/*
 * Maps image ids to files inside one directory chosen by the subclass, and creates that directory
 * on construction.
 */
package com.jalveren.yqdmj.image;

import com.jalveren.mahjong.util.FileUtil;

import java.io.File;
import java.io.IOException;

public abstract class PathResolver {
	/**
	 * Calls the abstract getDirectory before subclass fields are set, so overrides must not rely
	 * on those fields.
	 */
	private String directory = getDirectory();

	public PathResolver() {
		FileUtil.createDirectory(this.directory);
	}

	/**
	 * Returns null when the canonical path leaves the directory (for example, pid "../x") or
	 * cannot be resolved.
	 */
	public final File resolveFile(String pid) {
		File file = new File(buildFileName(pid));
		try {
			String base = new File(this.directory).getCanonicalPath();
			// The trailing separator stops a sibling such as files2 from matching the prefix
			// files.
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			if (!file.getCanonicalPath().startsWith(base))
				return null;
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	public abstract String getDirectory();

	public abstract String buildFileName(String pid);
}
