/*
 * Enters one of three game rooms when its option is chosen. The option is matched against
 * ApplicationContext.pointLevels, and the player's gold against the matching roomMinGold entry. On
 * success it marks that room as the only selected one, queues packet 8 and opens InGamingProgress;
 * otherwise it shows the not-enough-gold dialog. The dialog is dismissed in every case, including
 * an option that matches no level.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.widget.InGamingProgress;

final class EnterGamingRoomClickListener implements View.OnClickListener {
    private final int option;
    private final Activity activity;
    private final AlertDialog dialog;

    EnterGamingRoomClickListener(int option, Activity activity, AlertDialog dialog) {
        this.option = option;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Levels are tried in order and the first match wins. Gold equal to the minimum is enough,
        // e.g. 300 gold with roomMinGold[0] of 300 enters the first room.
        if (option == ApplicationContext.pointLevels[0]) {
            if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[0]) {
                // All three flags are written, so a room chosen earlier is no longer marked as
                // selected.
                ApplicationContext.firstRoomSelected = true;
                ApplicationContext.secondRoomSelected = false;
                ApplicationContext.thirdRoomSelected = false;
                Activity activity = this.activity;
                // The packet is queued before InGamingProgress is started.
                PacketQueue.queuePacket(8);
                Intent intent = new Intent(this.activity, InGamingProgress.class);
                this.activity.startActivity(intent);
            } else {
                DialogHelper.showLackGoldDialog(this.activity, this.activity.getResources().getString(R.string.toast_no_gold));
            }
        } else if (option == ApplicationContext.pointLevels[1]) {
            if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[1]) {
                ApplicationContext.firstRoomSelected = false;
                ApplicationContext.secondRoomSelected = true;
                ApplicationContext.thirdRoomSelected = false;
                Activity activity = this.activity;
                PacketQueue.queuePacket(8);
                Intent intent = new Intent(this.activity, InGamingProgress.class);
                this.activity.startActivity(intent);
            } else {
                DialogHelper.showLackGoldDialog(this.activity, this.activity.getResources().getString(R.string.toast_no_gold));
            }
        } else if (option == ApplicationContext.pointLevels[2]) {
            if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[2]) {
                ApplicationContext.firstRoomSelected = false;
                ApplicationContext.secondRoomSelected = false;
                ApplicationContext.thirdRoomSelected = true;
                Activity activity = this.activity;
                PacketQueue.queuePacket(8);
                Intent intent = new Intent(this.activity, InGamingProgress.class);
                this.activity.startActivity(intent);
            } else {
                DialogHelper.showLackGoldDialog(this.activity, this.activity.getResources().getString(R.string.toast_no_gold));
            }
        }
        dialog.dismiss();
    }
}
