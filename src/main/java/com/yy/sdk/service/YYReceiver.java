/*
 * Broadcast receiver that logs each received action and sends LorlaTorService a CHECK start
 * command.
 */
package com.yy.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.sdk.util.Logger;

public class YYReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.verbose("lorlator-svc", "yyreceiver:" + intent.getAction());
		LorlaTorService.checkService(context);
	}
}
