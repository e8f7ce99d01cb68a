/*
 * Opens the ObtainGold screen with ApplicationContext.goldDialogFlag set, then dismisses the
 * dialog. It differs from ObtainGoldDisableClickListener only in setting the flag to true.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.ui.ObtainGold;

final class ObtainGoldEnableClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialog dialog;

    ObtainGoldEnableClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The flag is written before startActivity, so it already holds true when ObtainGold is
        // launched.
        ApplicationContext.goldDialogFlag = true;
        Intent intent = new Intent(activity, ObtainGold.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
