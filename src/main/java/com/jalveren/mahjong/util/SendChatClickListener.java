/*
 * Sends the text typed in a reply dialog to the conversation held in GameGlobals.currentTable.
 * Non-empty text is queued as a request, stored locally as a letter and saved as a notice. After
 * that, the conversation's letters are marked read, currentTable is cleared and the head of
 * tempList is dropped. Empty input only shows a toast and keeps the dialog open.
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
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.model.MessageInfo;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SendChatClickListener implements View.OnClickListener {
    private final EditText input;
    private final Activity activity;
    private final Dialog dialog;

    SendChatClickListener(EditText text, Activity activity, Dialog dialog) {
        this.input = text;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastHelper.showToastResId(activity, R.string.toast_input_not_space, 1000);
        } else {
            // With no current table nothing is sent or stored, but tempList still loses its head
            // and the dialog still closes.
            if (GameGlobals.currentTable != null) {
                if (text.length() > 0) {
                    ByteBuffer buffer = PacketCodec.buildLongStringRequest(GameGlobals.currentTable.getTableRule(), text);
                    ApplicationContext.sendQueue.add(buffer);
                }
                Date date = new Date(System.currentTimeMillis());
                String timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                // The stored record reuses MessageInfo's table fields. tableHost holds the text
                // and tableTag the send time, tableDesc and tableSize are fixed at "right" and 5,
                // and rule, name and owner are copied from the current table.
                MessageInfo tableInfo = new MessageInfo();
                tableInfo.setTableSize(5);
                tableInfo.setTableDesc("right");
                tableInfo.setTableName(GameGlobals.currentTable.getTableName());
                tableInfo.setTableTag(timeText);
                tableInfo.setTableHost(text);
                tableInfo.setTableStatus("true");
                tableInfo.setTableRule(GameGlobals.currentTable.getTableRule());
                tableInfo.setTableOwner(GameGlobals.currentTable.getTableOwner());
                ApplicationContext.getUtilInstance(ApplicationContext.userId);
                LocalDataManager.insertLetter(tableInfo);
                MessageParser.getInstance();
                MessageParser.saveNotice(GameGlobals.currentTable.getTableSize(), GameGlobals.currentTable.getTableRule(),
                        GameGlobals.currentTable.getTableName(), GameGlobals.currentTable.getTableOwner(), text, timeText,
                        DialogHelper.pendingLetters, 2236419);
            }
            // markLetterReadByTime reads currentTable's tag and rule, so it must run before
            // currentTable is set to null.
            if (GameGlobals.currentTable != null) {
                ApplicationContext.getUtilInstance(ApplicationContext.userId);
                LocalDataManager.markLetterReadByTime(GameGlobals.currentTable.getTableTag(), GameGlobals.currentTable.getTableRule());
                GameGlobals.currentTable = null;
            }
            // The size check keeps remove(0) from throwing on an empty list.
            if (GameGlobals.tempList.size() > 0) {
                GameGlobals.tempList.remove(0);
            }
            dialog.dismiss();
        }
    }
}
