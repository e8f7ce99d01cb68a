/*
 * Downloads the update APK on a background thread into a fixed file on external storage and
 * reports progress through the updater's handler. It takes the URL, the cancel flag and the retry
 * counter from the shared AppUpdater, and writes progress back to it before posting message 1.
 * Message 2 is posted once the stream ends. A failed attempt is retried after a one-second pause
 * until the updater's retryCount reaches 3.
 */
package com.jalveren.mahjong.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ApkDownloadTask implements Runnable {
    final AppUpdater updater;

    ApkDownloadTask(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        // retryCount belongs to the updater and is only incremented in the catch block, so at most
        // three attempts run, counted up from the 0 set in AppUpdater's constructor.
        while (updater.retryCount < 3) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream output = null;
            try {
                connection = (HttpURLConnection) new URL(updater.downloadUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                // Any status other than 200 is thrown, so the catch block counts it as a failed
                // attempt and retries.
                if (connection.getResponseCode() != 200) {
                    throw new RuntimeException("YQDMJ、下载新版本网络连接异常");
                }
                int contentLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                File directory = new File(Environment.getExternalStorageDirectory(), "updatedemo/");
                if (!directory.exists()) {
                    directory.mkdir();
                }
                File apkFile = new File(Environment.getExternalStorageDirectory(), "updatedemo/com.jalveren.yqdmj.apk");
                if (apkFile.exists()) {
                    FileUtil.deleteDirectory(apkFile.getPath());
                }
                output = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int total = 0;
                do {
                    int read = inputStream.read(buffer);
                    // End of stream means the file is complete. Message 2 makes UpdateHandler
                    // dismiss the dialog and install, and the finally block closes the streams.
                    if (read == -1) {
                        updater.handler.sendEmptyMessage(2);
                        return;
                    }
                    if (read > 0) {
                        total += read;
                        // Percentage of contentLength received so far, e.g. 512 of 2048 bytes
                        // gives 25. progress is stored before message 1 is sent, so the handler
                        // reads the new value.
                        updater.progress = (int) (((float) total / contentLength) * 100.0f);
                        updater.handler.sendEmptyMessage(1);
                        output.write(buffer, 0, read);
                    }
                } while (!updater.cancelled);
                output.close();
                inputStream.close();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                updater.retryCount = updater.retryCount + 1;
                // The pause happens only between attempts; after the third failure the loop exits
                // without telling the handler.
                if (updater.retryCount < 3) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            } finally {
                closeQuietly(output);
                closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
