/*
 * Sends the text typed in the table-cancelled dialog to one target. On click the input is read,
 * encoded by PacketCodec.buildLongStringRequest with the target id, and added to
 * ApplicationContext.sendQueue, after which the dialog closes.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;

import java.nio.ByteBuffer;

final class ReplyLetterSendListener implements View.OnClickListener {
    private final EditText text;
    private final int targetId;
    private final AlertDialog dialog;

    ReplyLetterSendListener(final EditText inText, final int inTargetId, final AlertDialog inDialog) {
        this.text = inText;
        this.targetId = inTargetId;
        this.dialog = inDialog;
    }

    @Override
    public final void onClick(final View v) {
        String content = text.getText().toString();
        // Empty input returns silently, queueing nothing, showing no toast and leaving the dialog
        // open.
        if (TextUtils.isEmpty(content)) return;

        ByteBuffer responseData = PacketCodec.buildLongStringRequest(targetId, content);
        ApplicationContext.sendQueue.add(responseData);
        dialog.dismiss();
    }
}
