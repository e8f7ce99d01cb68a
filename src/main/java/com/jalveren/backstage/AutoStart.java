/*
 * Receives a broadcast and sends the first watchdog ping with flag 0, which starts the periodic
 * service check.
 */
package com.jalveren.backstage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		MyWatchDog.scheduleWatchdogPing(context, 0);
	}
}
