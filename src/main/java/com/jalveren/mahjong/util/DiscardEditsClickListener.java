/*
 * On click, posts message 53 to the handler and then dismisses the dialog.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DiscardEditsClickListener implements View.OnClickListener {
    private final Handler handler;
    private final AlertDialog dialog;

    DiscardEditsClickListener(Handler handler, AlertDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // sendMessage only queues the message. The handler sees it after onClick returns and the
        // dialog has been dismissed.
        Message message = new Message();
        message.what = 53;
        handler.sendMessage(message);
        dialog.dismiss();
    }
}
