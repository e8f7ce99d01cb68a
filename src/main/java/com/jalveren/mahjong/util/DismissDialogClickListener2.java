package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener2 implements View.OnClickListener {
    private final AlertDialog dialog;

    DismissDialogClickListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
