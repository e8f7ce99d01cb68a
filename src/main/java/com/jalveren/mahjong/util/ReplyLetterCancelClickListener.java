/*
 * Click handler that closes the Dialog given to its constructor, whichever view was clicked; it
 * does nothing else.
 */
package com.jalveren.mahjong.util;

import android.app.Dialog;
import android.view.View;

final class ReplyLetterCancelClickListener implements View.OnClickListener {
    private final Dialog dialog;

    ReplyLetterCancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
