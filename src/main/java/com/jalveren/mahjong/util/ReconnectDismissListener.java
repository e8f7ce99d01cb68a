/*
 * Dismiss callback for the reconnect dialog; it calls dismiss on the dialog passed in.
 */
package com.jalveren.mahjong.util;

import android.content.DialogInterface;

final class ReconnectDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface inDialog) {
        inDialog.dismiss();
    }
}
