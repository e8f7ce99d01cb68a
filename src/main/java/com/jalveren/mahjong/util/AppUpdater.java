/*
 * Drives the in-app update. showUpdateDialog asks the user, and its download button leads through
 * StartUpdateClickListener to showDownloadDialog, which shows a progress bar and runs
 * ApkDownloadTask on a new thread. The task and UpdateHandler share this object's fields: the task
 * writes progress and retryCount and polls cancelled, while the handler updates progressBar and
 * finally calls installApk.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

import java.io.File;

public final class AppUpdater {
    private String updateMessage = "已经有最新的版本了，赶快来下载吧！";
    String downloadUrl;
    Activity activity;
    private Dialog dialog;
    Dialog progressDialog;
    ProgressBar progressBar;
    int progress;
    Thread downloadThread;
    /**
     * volatile because the download thread polls it while other code sets it through
     * markCancelled.
     */
    volatile boolean cancelled;
    int retryCount;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs AppUpdater, and progress updates run on that thread.
     */
    Handler handler = new UpdateHandler(this);
    Runnable downloadRunnable = new ApkDownloadTask(this);

    public AppUpdater(Activity activity) {
        // Host and port are read from ApplicationContext once, at construction; later changes to
        // them are not picked up by this instance.
        this.downloadUrl = "http://" + ApplicationContext.resourceIp + ":" + ApplicationContext.resourcePort + "/GameLibrary/com.jalveren.yqdmj.apk";
        this.cancelled = false;
        this.retryCount = 0;
        this.activity = activity;
    }

    static void markCancelled(AppUpdater updater) {
        updater.cancelled = true;
    }

    public final void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMessage);
        builder.setPositiveButton("下载", new StartUpdateClickListener(this));
        builder.setNegativeButton("以后再说", new DialogDismissListener(this));
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Shows the progress dialog and starts the download thread.
    static void showDownloadDialog(AppUpdater updater) {
        AlertDialog.Builder builder = new AlertDialog.Builder(updater.activity);
        builder.setTitle("软件版本更新");
        View view = LayoutInflater.from(updater.activity).inflate(R.layout.version_update_progress, null);
        updater.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogActionListener(updater));
        updater.progressDialog = builder.create();
        updater.progressDialog.setCanceledOnTouchOutside(false);
        updater.progressDialog.show();
        // progressBar and progressDialog are assigned before the thread starts, so the task's
        // messages find them set.
        updater.downloadThread = new Thread(updater.downloadRunnable);
        updater.downloadThread.start();
    }

    // Launches the installer for the downloaded APK and ends this process.
    static void installApk(AppUpdater updater) {
        File file = new File(Environment.getExternalStorageDirectory(), "updatedemo/com.jalveren.yqdmj.apk");
        // If the file is missing, nothing happens and the process keeps running.
        if (file.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            updater.activity.startActivity(intent);
            Process.killProcess(Process.myPid());
        }
    }
}
