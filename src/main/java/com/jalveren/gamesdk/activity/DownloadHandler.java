/*
 * Runs on the main thread's Looper, so the PROGRESS, DONE and FAILED messages that DownloadTask
 * posts from its worker thread update the activity's views on the UI thread, as Android requires
 * for view changes.
 */
package com.jalveren.gamesdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 下载进度显示（主线程）：PROGRESS 更新百分比，DONE 安装，FAILED 回到确认按钮。
 */
public class DownloadHandler extends Handler {
    static final int PROGRESS = 0;
    static final int DONE = 1;
    static final int FAILED = 2;

    private final FYApkDownloadActivity activity;

    public DownloadHandler(FYApkDownloadActivity activity) {
        // Binding explicitly to the main Looper means the handler targets the UI thread even if it
        // is constructed on another thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PROGRESS:
                // arg1 carries the percentage computed by DownloadTask; for example, 42 shows
                // 正在下载... 42%.
                activity.progressText.setText("正在下载... " + msg.arg1 + "%");
                break;
            case DONE:
                // The text is forced to 100% because progress is posted only when the percentage
                // changes and may stop short, for example staying at 0 when the length is unknown.
                activity.progressText.setText("正在下载... 100%");
                FYApkDownloadActivity.installApk(activity);
                break;
            case FAILED:
                activity.progressText.setText("下载失败");
                // On failure the confirm buttons reappear in place of the progress frame.
                activity.buttonLayout.setVisibility(View.VISIBLE);
                activity.downloadFrame.setVisibility(View.GONE);
                break;
        }
    }
}
