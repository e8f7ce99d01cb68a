/*
 * Click handler that closes the AlertDialog given to its constructor, whichever view was clicked;
 * it does nothing else.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.view.View;

final class PromptCancelClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    PromptCancelClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
