/*
 * Dialog button handler that clears stored messages. Type 4 empties the in-memory chat list. Any
 * other type clears local records for the type and room; on success it drops the entry at position
 * from messageBoxList and posts message 3351057 to the given handler.
 */
package com.jalveren.mahjong.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;

final class ClearRecordsClickListener implements DialogInterface.OnClickListener {
    private final int gameType;
    private final int roomId;
    private final int position;
    private final Handler handler;

    ClearRecordsClickListener(int gameType, int roomId, int position, Handler handler) {
        this.gameType = gameType;
        this.roomId = roomId;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (gameType == 4) {
            ApplicationContext.chatMessages.clear();
        } else {
            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            // position must be a valid index into messageBoxList. The list and the handler are
            // touched only when clearByType reports success.
            if (LocalDataManager.clearByType(gameType, roomId)) {
                ApplicationContext.messageBoxList.remove(position);
                Message message = new Message();
                message.what = 3351057;
                handler.sendMessage(message);
            }
        }
    }
}
