/*
 * Turns the table scene's microphone off when a broadcast carries state 1, and on for any other
 * value. A missing extra reads as 0 and so turns it on. Nothing happens while the scene is null.
 */
package com.jalveren.mahjong.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TableStateReceiver extends BroadcastReceiver
{
	final Open_Table table;

	TableStateReceiver(Open_Table table)
	{
		this.table = table;
	}

	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getIntExtra("state", 0) == 1)
		{
			if (this.table.scene != null)
				this.table.scene.setMicrophoneEnabled(false);
		}
		else if (this.table.scene != null)
		{
			this.table.scene.setMicrophoneEnabled(true);
		}

	}
}
