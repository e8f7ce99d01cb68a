/*
 * Streams the file at activity.downloadUrl into FYApkDownloadActivity.tempApkPath in 8 KB chunks.
 * It posts a PROGRESS message to activity.handler whenever the whole-number percentage changes,
 * then DONE on success or FAILED on any exception. activity.cancelled is checked after each read
 * and before the write, and a cancelled download ends with no message at all. The finally block
 * closes the streams and disconnects on every path.
 */
package com.jalveren.gamesdk.activity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载 downloadUrl 到 tempApkPath，按百分比报告进度；取消时停止。
 */
public class DownloadTask implements Runnable {
    private final FYApkDownloadActivity activity;

    public DownloadTask(FYApkDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(activity.downloadUrl).openConnection();
            // Both timeouts are 10 seconds. A stalled connect or read throws, and the catch block
            // reports it as FAILED.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getContentLength returns -1 when the length is unknown, and then the percentage
            // stays 0 for the whole download.
            int total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(FYApkDownloadActivity.tempApkPath);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (activity.cancelled) {
                    // Returning here skips both DONE and FAILED and leaves the partly written temp
                    // file on disk.
                    out.close();
                    in.close();
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                // done is a long, so done * 100 cannot overflow int arithmetic on large files. For
                // example, 5,000,000 of 20,000,000 bytes gives 25.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // activity.progress holds the last value posted. Sending only on change limits the
                // download to at most 101 distinct progress messages.
                if (percent != activity.progress) {
                    activity.progress = percent;
                    activity.handler.obtainMessage(DownloadHandler.PROGRESS, percent, 0).sendToTarget();
                }
            }
            // The streams are closed before DONE is posted, so the file is complete on disk when
            // the handler installs it.
            out.close();
            in.close();
            activity.handler.sendEmptyMessage(DownloadHandler.DONE);
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(DownloadHandler.FAILED);
        } finally {
            // These close calls repeat those already made on the normal and cancel paths; a second
            // close on these streams has no effect, and any error from it is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
