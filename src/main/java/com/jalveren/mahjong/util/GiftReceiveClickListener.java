/*
 * On click, posts message 628998 to the handler, with messageArg in arg1, and then dismisses the
 * dialog.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class GiftReceiveClickListener implements View.OnClickListener {
    private final int messageArg;
    private final Handler handler;
    private final AlertDialog dialog;

    GiftReceiveClickListener(int messageArg, Handler handler, AlertDialog dialog) {
        this.messageArg = messageArg;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Message message = new Message();
        message.what = 628998;
        // messageArg is fixed when the listener is built. Two buttons that must send different
        // values each need their own listener instance.
        message.arg1 = messageArg;
        handler.sendMessage(message);
        dialog.dismiss();
    }
}
