package com.jalveren.mahjong.util;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener5 implements View.OnClickListener {
    private final Dialog dialog;

    DismissDialogClickListener5(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
