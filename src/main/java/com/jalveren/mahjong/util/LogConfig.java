/*
 * Holds a per-instance log tag plus static level and enable flags.
 */
package com.jalveren.mahjong.util;

public final class LogConfig {
	public static int logLevel = 2;
	public static boolean logEnabled = true;
	
	private String tag = "CommonLog";

	public final void setTag(String tag) {
		this.tag = tag;
	}

}
