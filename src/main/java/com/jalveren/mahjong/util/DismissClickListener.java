/*
 * Click listener that closes the AlertDialog it was built with; the table-cancelled dialog's close
 * button uses it.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    DismissClickListener(AlertDialog inDialog) {
        this.dialog = inDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
