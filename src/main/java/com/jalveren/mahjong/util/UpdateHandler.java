/*
 * Applies the download task's messages on the handler's thread. what 1 copies the updater's
 * progress into the progress bar, what 2 closes the progress dialog and starts installation, and
 * other codes are ignored.
 */
package com.jalveren.mahjong.util;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    final AppUpdater updater;

    UpdateHandler(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                updater.progressBar.setProgress(updater.progress);
                break;
            case 2:
                updater.progressDialog.dismiss();
                AppUpdater.installApk(updater);
                break;
            default:
                break;
        }
    }
}
