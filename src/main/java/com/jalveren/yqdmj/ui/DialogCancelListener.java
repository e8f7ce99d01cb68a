/*
 * Treats cancelling a dialog as a back-key press on the owning activity by calling its onKeyDown
 * with a null event, so that override must accept null.
 */
package com.jalveren.yqdmj.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogCancelListener implements
		DialogInterface.OnCancelListener {
	
	Activity activity;
	
	public DialogCancelListener(Activity activity){
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
