package com.yy.sdk.util;

import android.util.Log;

public final class Logger {
    private static int level = 6;

    public static void setLevel(int i) {
        if (i < 2 || i > 7) {
            error("lorlator-svc", "invalid log level->" + i);
            return;
        }
        error("lorlator-svc", "##### set log level->" + i);
        level = i;
    }

    public static int verbose(String str, String str2) {
        if (level > 2 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.v(str, str2);
    }

    public static int info(String str, String str2) {
        if (level > 4 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.i(str, str2);
    }

    public static int debug(String str, String str2) {
        if (level > 3 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.d(str, str2);
    }

    public static int debugWithThrowable(String str, String str2, Throwable th) {
        if (level > 3 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.d(str, str2, th);
    }

    public static int warn(String str, String str2) {
        if (level > 5 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.w(str, str2);
    }

    public static int warnWithThrowable(String str, String str2, Throwable th) {
        if (level > 5 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.w(str, str2, th);
    }

    public static int error(String str, String str2) {
        if (level > 6 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.e(str, str2);
    }

    public static int errorWithThrowable(String str, String str2, Throwable th) {
        if (level > 6 && !Log.isLoggable("lorlator", 2)) {
            return 0;
        }
        return Log.e(str, str2, th);
    }
}
