/*
 * Records the user's confirmation in the global exitConfirmed flag, then dismisses the dialog. The
 * flag is set first and is never cleared here.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;

final class ConfirmClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    ConfirmClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ApplicationContext.exitConfirmed = true;
        dialog.dismiss();
    }
}
