/*
 * Handles a dialog's options by numeric action code. 1 opens MyselfEdit, 4 opens SetAccountNumber,
 * 3 queues a request carrying the target user id, and 2 logs out and restarts the app. Any other
 * code only dismisses the dialog, which the non-logout branches also do at the end.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.HomePageActivity;
import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;
import com.jalveren.backstage.MyWatchDog;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.ui.MyselfEdit;
import com.jalveren.yqdmj.ui.SetAccountNumber;

import java.nio.ByteBuffer;

final class DialogOptionClickListener implements View.OnClickListener {
    private final int action;
    private final Activity activity;
    private final AlertDialog dialog;

    DialogOptionClickListener(int action, Activity activity, AlertDialog dialog) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (action == 1) {
            Intent intent = new Intent(activity, MyselfEdit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (action == 3) {
            // The id goes out as its decimal string. The request is only added to
            // ApplicationContext.sendQueue here, not sent directly.
            ByteBuffer buffer = PacketCodec.buildStringRequestB(1, String.valueOf(ApplicationContext.targetUserId));
            ApplicationContext.sendQueue.add(buffer);
        } else if (action == 2) {
            // Logout order: caches, the util instance, connection state and the bound service are
            // torn down and the saved account is cleared before activities are finished. The
            // process is killed last, so every earlier step runs first.
            dialog.dismiss();
            MessageParser.clearCaches();
            ApplicationContext.utilInstance = null;
            MyWatchDog.scheduleWatchdogPing(activity, 1);
            BindService.state = ConnectionState.init;
            ApplicationContext.bindService.stopSelf();
            PreferenceStore.clearAccount(activity);
            ActivityStack.getInstance();
            ActivityStack.finishAllAndRestart((Context) activity);
            if (HomePageActivity.instance != null) {
                HomePageActivity.instance.finish();
            }
            Process.killProcess(Process.myPid());
        } else if (action == 4) {
            Intent intent = new Intent(activity, SetAccountNumber.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        dialog.dismiss();
    }
}
