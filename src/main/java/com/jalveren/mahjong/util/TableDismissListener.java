/*
 * Dismiss callback set on the reply letter dialog; it calls dismiss on the dialog passed in.
 */
package com.jalveren.mahjong.util;

import android.content.DialogInterface;

final class TableDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface inDialog1) {
        inDialog1.dismiss();
    }
}
