/*
 * Dismiss listener that calls dismiss on whichever dialog raised the event.
 */
package com.jalveren.mahjong.util;

import android.content.DialogInterface;

final class BoxAwardDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
