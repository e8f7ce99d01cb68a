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
        if (option == ApplicationContext.gameTypes[0]) {
            if (ApplicationContext.userInfo.getGold() >= ApplicationContext.gameCosts[0]) {
                ApplicationContext.roomModeA = true;
                ApplicationContext.roomModeB = false;
                ApplicationContext.roomModeC = false;
                Activity activity = this.activity;
                PacketQueue.queuePacket(8);
                Intent intent = new Intent(this.activity, InGamingProgress.class);
                this.activity.startActivity(intent);
            } else {
                DialogHelper.showLackGoldDialog(this.activity, this.activity.getResources().getString(R.string.toast_no_gold));
            }
        } else if (option == ApplicationContext.gameTypes[1]) {
            if (ApplicationContext.userInfo.getGold() >= ApplicationContext.gameCosts[1]) {
                ApplicationContext.roomModeA = false;
                ApplicationContext.roomModeB = true;
                ApplicationContext.roomModeC = false;
                Activity activity = this.activity;
                PacketQueue.queuePacket(8);
                Intent intent = new Intent(this.activity, InGamingProgress.class);
                this.activity.startActivity(intent);
            } else {
                DialogHelper.showLackGoldDialog(this.activity, this.activity.getResources().getString(R.string.toast_no_gold));
            }
        } else if (option == ApplicationContext.gameTypes[2]) {
            if (ApplicationContext.userInfo.getGold() >= ApplicationContext.gameCosts[2]) {
                ApplicationContext.roomModeA = false;
                ApplicationContext.roomModeB = false;
                ApplicationContext.roomModeC = true;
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
