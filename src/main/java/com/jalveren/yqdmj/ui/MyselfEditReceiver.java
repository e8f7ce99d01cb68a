/*
 * Forwards the submit-result broadcast to the edit screen: when the "com.jalveren.editMycard"
 * extra is 16, MyselfEdit.onSubmitResult runs, and other values are ignored.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MyselfEditReceiver extends BroadcastReceiver {

	final MyselfEdit edit;

    private MyselfEditReceiver(MyselfEdit myselfEdit) {
        this.edit = myselfEdit;
    }

    /* synthetic */ MyselfEditReceiver(MyselfEdit myselfEdit, byte b) {
	        this(myselfEdit);
	}

	public final void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and does nothing.
        switch (intent.getIntExtra("com.jalveren.editMycard", 0)) {
        case 16:
        	MyselfEdit.onSubmitResult(edit);
        	break;
        }
    }
}
