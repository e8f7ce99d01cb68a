/*
 * Wraps android.util.Log with two gates. The first is a minimum priority in level, using Log's
 * numbering from 2 for verbose to 6 for error. The second applies below error and passes when
 * verbose is set or Log.isLoggable allows the tag. Each method returns Log's result, or 0 when the
 * message is dropped.
 */
package com.lorlator.mobile.util;

import android.util.Log;

import com.lorlator.mobile.videosdk.VideoListener;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {
    private static boolean verbose = false;
    /**
     * With the default of 6, every verbose, debug, info and warn call returns 0 whatever
     * isLoggable says; no method here assigns level or verbose.
     */
    private static int level = 6;
    private static VideoListener remoteLogger = null;

    public static int verbose(String tag, String str) {
        if (level > 2 || !(verbose || Log.isLoggable(tag, 2))) {
            return 0;
        }
        return Log.v(tag, str);
    }

    public static int info(String tag, String str) {
        if (level > 4 || !(verbose || Log.isLoggable(tag, 4))) {
            return 0;
        }
        return Log.i(tag, str);
    }

    public static int info(String tag, String str, Throwable tr) {
        if (level > 4 || !(verbose || Log.isLoggable(tag, 4))) {
            return 0;
        }
        return Log.i(tag, str, tr);
    }

    public static int debug(String tag, String str) {
        // Example: a debug message needs level at most 3, and then either verbose set or the tag
        // enabled for priority 3.
        if (level > 3 || !(verbose || Log.isLoggable(tag, 3))) {
            return 0;
        }
        return Log.d(tag, str);
    }

    public static int debug(String tag, String str, Throwable tr) {
        if (level > 3 || !(verbose || Log.isLoggable(tag, 3))) {
            return 0;
        }
        return Log.d(tag, str, tr);
    }

    public static int verbose(String tag, String str, Throwable tr) {
        if (level > 2 || !(verbose || Log.isLoggable(tag, 2))) {
            return 0;
        }
        return Log.v(tag, str, tr);
    }

    /**
     * An alias for the three-argument error, with the same gating and return value.
     */
    public static int exception(String tag, String str, Throwable tr) {
        return error(tag, str, tr);
    }

    public static int warn(String tag, String str) {
        if (level > 5 || !(verbose || Log.isLoggable(tag, 5))) {
            return 0;
        }
        return Log.w(tag, str);
    }

    public static int warn(String tag, String str, Throwable tr) {
        if (level > 5 || !(verbose || Log.isLoggable(tag, 5))) {
            return 0;
        }
        return Log.w(tag, str, tr);
    }

    public static int error(String tag, String str) {
        // Error output ignores verbose and isLoggable; only a level above 6 suppresses it.
        if (level > 6) {
            return 0;
        }

        if (remoteLogger != null) {
            VideoListener listener = remoteLogger;
            String errStr = tag + ":" + str;
        }

        return Log.e(tag, str);
    }

    public static int error(String tag, String str, Throwable tr) {
        if (level > 6) {
            return 0;
        }

        if (remoteLogger != null) {
            StringWriter errStrWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(errStrWriter);
            tr.printStackTrace(printWriter);
            VideoListener listener = remoteLogger;
            String errStr = tag + ":" + str + "\n" + errStrWriter.toString();
        }

        return Log.e(tag, str, tr);
    }
}
