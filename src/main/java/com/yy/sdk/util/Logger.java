/*
 * Wraps android.util.Log behind a minimum level that uses Log's priority numbers, from 2 for
 * verbose to 7 for assert. The default of 6 lets only errors through. Each method also logs
 * whenever the "lorlator" tag is loggable at verbose, which overrides the level. Each returns
 * Log's result, or 0 when the message is filtered.
 */
package com.yy.sdk.util;

import android.util.Log;

public final class Logger {
    private static int level = 6;

    public static void setLevel(int newLevel) {
        // Values outside 2..7 are rejected and the old level is kept.
        if (newLevel < 2 || newLevel > 7) {
            error("lorlator-svc", "invalid log level->" + newLevel);
            return;
        }
        // This notice goes through error under the old level, before the new level takes effect.
        error("lorlator-svc", "##### set log level->" + newLevel);
        level = newLevel;
    }

    public static int verbose(String tag, String msg) {
        if (level > 2 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.v(tag, msg);
    }

    public static int info(String tag, String msg) {
        if (level > 4 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.i(tag, msg);
    }

    public static int debug(String tag, String msg) {
        // Debug passes at level 3 or lower. At level 4 it is dropped unless the tag override is
        // on, while info still passes.
        if (level > 3 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.d(tag, msg);
    }

    public static int debugWithThrowable(String tag, String msg, Throwable th) {
        if (level > 3 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.d(tag, msg, th);
    }

    public static int warn(String tag, String msg) {
        if (level > 5 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.w(tag, msg);
    }

    public static int warnWithThrowable(String tag, String msg, Throwable th) {
        if (level > 5 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.w(tag, msg, th);
    }

    public static int error(String tag, String msg) {
        if (level > 6 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.e(tag, msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable th) {
        if (level > 6 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.e(tag, msg, th);
    }
}
