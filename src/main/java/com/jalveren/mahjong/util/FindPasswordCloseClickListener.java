/*
 * Click listener that dismisses the dialog given at construction. The clicked view is ignored, so
 * any button can share it.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.view.View;

final class FindPasswordCloseClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    FindPasswordCloseClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
