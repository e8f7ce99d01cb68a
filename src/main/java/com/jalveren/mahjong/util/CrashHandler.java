/*
 * Handles an uncaught exception by appending its stack trace to a log file on external storage,
 * passing a text report to CrashLogger.report and starting a RestartTask. The Context from the
 * first getInstance call is kept in the static context field, and both buildErrorReport and
 * RestartTask read it, so getInstance must run before a crash is handled.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    static Context context;

    private CrashHandler() {
    }

    /**
     * Only the first call creates the instance and stores its Context; later calls return that
     * same instance and ignore the Context they pass.
     */
    public static synchronized CrashHandler getInstance(Context pContext) {
        if (instance == null) {
            instance = new CrashHandler();
            context = pContext;
        }
        return instance;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter printWriter = null;
        FileWriter fileWriter = null;
        String errorFilePath = "";
        try {
            // Without mounted external storage the path stays empty, the file step below is
            // skipped, and the report and restart still happen.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String errorLogFolderPath = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/com.jalveren/error/";
                File errorLogFolder = new File(errorLogFolderPath);
                if (!errorLogFolder.exists()) {
                    errorLogFolder.mkdirs();
                }
                errorFilePath = errorLogFolderPath + "errorlog.txt";
            }

            if (errorFilePath != "") {
                File errorFile = new File(errorFilePath);
                if (!errorFile.exists()) {
                    errorFile.createNewFile();
                }
                // The file opens in append mode, so each crash adds a new block to the same file.
                fileWriter = new FileWriter(errorFile, true);
                printWriter = new PrintWriter(fileWriter);
                printWriter.println("--------------------"
                        + (new Date()).toLocaleString()
                        + "---------------------");
                ex.printStackTrace(printWriter);
                printWriter.close();
                fileWriter.close();
            }
        } catch (Exception e) {
            // A failure while writing the log is only printed, so control still reaches the report
            // and restart steps.
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }

        CrashLogger.report(buildErrorReport(context, ex));
        new RestartTask(this).start();
    }

    /**
     * Returns an empty string when the package lookup throws, since nothing has been appended yet.
     * Otherwise it lists the version, the Android release and model, the message, and one line per
     * stack frame of the top throwable, not its causes.
     */
    private static String buildErrorReport(Context context, Throwable ex) {
        StringBuffer buffer = new StringBuffer();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            buffer.append("Version: " + pi.versionName + "(" + pi.versionCode
                    + ")\n");
            buffer.append("Android: " + Build.VERSION.RELEASE + "("
                    + Build.MODEL + ")\n");
            buffer.append("Exception: " + ex.getMessage() + "\n");
            StackTraceElement[] elements = ex.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                buffer.append(elements[i].toString() + "\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }
}
