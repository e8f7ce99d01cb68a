/*
 * When run, shows the loading_after text through ToastHelper for 1000, then dismisses the given
 * dialog.
 */
package com.jalveren.mahjong.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.jalveren.mahjong.R;

public final class DismissLoadingTask implements Runnable {

	private Context context = null;
	private Handler handler = null;
	private AlertDialog dialog = null;

	/**
	 * run() reads all three fields, so only instances built with the three-argument constructor
	 * can be run.
	 */
	public DismissLoadingTask(){}
	
	public DismissLoadingTask(Context context, Handler handler, AlertDialog dialog) {
		this.context = context;
		this.handler = handler;
		this.dialog = dialog;
	}

	public final void run() {
		ToastHelper.showToast(context, context.getResources().getString(R.string.loading_after), 1000);
		handler.removeCallbacks(new DismissLoadingTask());
		dialog.dismiss();
	}
}
