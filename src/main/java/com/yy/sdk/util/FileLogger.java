/*
 * Appends timestamped log lines to an app-private file and echoes each one to logcat. init must
 * run first to create the single instance and open the file. Until then, or if opening failed, log
 * does nothing.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {
    private static FileLogger instance = null;
    Writer writer;
    boolean opened = false;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    Context context;
    String fileName;

    private FileLogger(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * If opening fails, opened stays false, and log checks that flag before each write.
     */
    private synchronized boolean open() {
        boolean success = true;
        try {
            // 32768 = Context.MODE_APPEND
            this.writer = new OutputStreamWriter(this.context.openFileOutput(this.fileName, Context.MODE_APPEND));
            this.opened = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.opened = false;
            success = false;
        }
        return success;
    }

    public static void init(Context context) {
        instance = new FileLogger(context, "app_log");
        instance.open();
    }

    public static void log(String tag, String msg) {
        if (instance != null && instance.opened) {
            String date;
            // SimpleDateFormat is not thread-safe, so callers on different threads share it under
            // its own lock.
            synchronized (instance.dateFormat) {
                date = instance.dateFormat.format(new Date());
            }
            // For tag "net" and message "up", the line is "[<time>:net]up" followed by a newline.
            String format = String.format("[%s:%s]%s\n", new Object[]{date, tag, msg});
            Log.i("FileLogger", format);
            try {
                instance.writer.write(format);
                // Flushing after each line keeps the entry in the file even if the process dies
                // later.
                instance.writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
