/*
 * Download button of the update prompt: closes the prompt first, then shows the progress dialog
 * and starts the download through AppUpdater.showDownloadDialog.
 */
package com.jalveren.mahjong.util;

import android.content.DialogInterface;

final class StartUpdateClickListener implements DialogInterface.OnClickListener {
    final AppUpdater updater;

    StartUpdateClickListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUpdater.showDownloadDialog(updater);
    }
}
