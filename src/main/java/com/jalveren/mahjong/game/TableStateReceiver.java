package com.jalveren.mahjong.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TableStateReceiver extends BroadcastReceiver
{
	final Open_Table table;

	TableStateReceiver(Open_Table paramOpen_Table)
	{
		this.table = paramOpen_Table;
	}

	/**
	 * State 1 mutes the scene microphone. Any other value, including a missing extra (0), enables
	 * it. Nothing happens while scene is null.
	 */
	public final void onReceive(Context paramContext, Intent paramIntent)
	{
		if (paramIntent.getIntExtra("state", 0) == 1)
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
