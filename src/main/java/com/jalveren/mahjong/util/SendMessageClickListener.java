/*
 * Sends a reply from the expired-invitation dialog and updates the message list. The text is
 * encoded with the target id and added to ApplicationContext.sendQueue, and the target is marked
 * through markRecommendActed on the per-user util instance. The row at rowIndex then gets
 * setTableCap(1), the adapter is refreshed and the dialog closes.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.ui.TableMessage;

import java.nio.ByteBuffer;

final class SendMessageClickListener implements View.OnClickListener {
    private final EditText text;
    private final Activity activity;
    private final int targetId;
    /**
     * Must be a valid position in TableMessage.instance.adapter.items, because the item there is
     * cast to MessageInfo and changed after sending.
     */
    private final int rowIndex;
    private final Dialog dialog;

    SendMessageClickListener(final EditText inText, final Activity inActivity, final int inTargetId, final int inRowIndex, final Dialog inDialog) {
        this.text = inText;
        this.activity = inActivity;
        this.targetId = inTargetId;
        this.rowIndex = inRowIndex;
        this.dialog = inDialog;
    }

    @Override
    public final void onClick(final View v) {
        String content = text.getText().toString();
        // Empty input shows a toast and returns, so nothing is queued, no row changes and the
        // dialog stays open.
        if (TextUtils.isEmpty(content)) {
            ToastHelper.showToastResId(activity, R.string.toast_input_not_space, 1000);
            return;
        }

        ByteBuffer responseData = PacketCodec.buildLongStringRequest(targetId, content);
        ApplicationContext.sendQueue.add(responseData);
        ApplicationContext.getUtilInstance(ApplicationContext.userId).markRecommendActed(targetId);
        ((com.jalveren.yqdmj.model.MessageInfo) TableMessage.instance.adapter.items.get(rowIndex)).setTableCap(1);
        // Refreshing the adapter makes the list redraw the row whose cap value just changed.
        TableMessage.instance.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
