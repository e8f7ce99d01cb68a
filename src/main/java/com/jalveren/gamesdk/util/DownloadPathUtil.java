/*
 * Calls mkdirs on the public Downloads directory, then returns its absolute path; the appended
 * separator lets callers add a file name directly.
 */
package com.jalveren.gamesdk.util;

import android.os.Environment;

import java.io.File;

/**
 * 下载目录，以分隔符结尾。
 */
public class DownloadPathUtil {

    public static String getDownloadDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
