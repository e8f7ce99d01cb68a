/*
 * Dismiss callback for the loading dialog; it calls dismiss on the interface it receives.
 */
package com.jalveren.mahjong.util;

import android.content.DialogInterface;

final class LoadingDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface inDialogInterface) {
        inDialogInterface.dismiss();
    }
}
