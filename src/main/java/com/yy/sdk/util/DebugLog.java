/*
 * Debug helpers gated by the public static enabled flag. log forwards a tag and a message to
 * FileLogger, and dumpStack writes the current thread's stack to Logger.debug, one frame per line.
 */
package com.yy.sdk.util;

public final class DebugLog {
    public static boolean enabled = false;

    public static void log(String tag, String message) {
        if (enabled) {
            FileLogger.log(tag, message);
        }
    }

    public static void dumpStack(String tag, Object o) {
        if (enabled) {
            Logger.debug(tag, "## dumping stack for:" + o);
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement e : stackTrace) {
                Logger.debug(tag, e.toString());
            }
        }
    }
}
