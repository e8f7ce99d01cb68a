/*
 * Returns a new LogConfig on every getLogger call, so callers never share one instance.
 */
package com.jalveren.mahjong.util;

public final class LogFactory {
	public static LogConfig getLogger() {
		return new LogConfig();
	}
}
