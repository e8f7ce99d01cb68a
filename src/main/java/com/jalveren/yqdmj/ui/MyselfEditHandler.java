/*
 * Turns message codes on the edit screen's handler into UI actions. 39319 shows a success toast,
 * dismisses the dialog and closes the screen. 39320 dismisses the dialog and shows a failure toast
 * but keeps the screen open. 39321 sends the edited info, 53 clears the changed flag and closes,
 * and 52 starts a submit.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

final class MyselfEditHandler extends Handler {

    final MyselfEdit edit;

    MyselfEditHandler(MyselfEdit edit) {
		this.edit = edit;
	}

	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Sent by SaveDelayedRunnable.
        case 39319:
        	ToastHelper.showToastResId(edit.getApplicationContext(), R.string.toast_up_success, 1000);
        	edit.dismissSubmitDialog();
        	edit.finish();
            break;
        // Sent by ProfileUploadThread when saving a head image fails.
        case 39320:
        	edit.dismissSubmitDialog();
        	ToastHelper.showToastResId(edit.getApplicationContext(), R.string.toast_up_fail, 1000);
            break;
        // Sent by ProfileUploadThread once the head images are saved or absent.
        case 39321:
        	MyselfEdit.sendEditInfo(edit);
            break;
        case 53:
            ApplicationContext.profileChanged = false;
            edit.finish();
            break;
        case 52:
        	MyselfEdit.startSubmit(edit);
            break;
        }
    }
}
