/*
 * Dismiss callback for the table-cancelled reply dialog; it calls dismiss on the given dialog.
 */
package com.jalveren.mahjong.util;

import android.content.DialogInterface;

final class ReplyLetterDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface inDialog2) {
        inDialog2.dismiss();
    }
}
