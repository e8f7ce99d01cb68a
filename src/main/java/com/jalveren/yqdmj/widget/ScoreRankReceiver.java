package com.jalveren.yqdmj.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScoreRankReceiver extends BroadcastReceiver
{
	final ScoreRankActivity rank;

	/**
	 * The byte marker is unused.
	 */
	ScoreRankReceiver(ScoreRankActivity rank, byte marker)
	{
		this.rank = rank;
	}

	/**
	 * 80: a new score list arrived, scrolled to the own row; the owner's own avatar
	 * broadcast (broadcastValue) redraws the list.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int value = intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0);
		if (value == 80)
		{
			this.rank.scrollToSelf();
		}
		else if (value == this.rank.broadcastValue)
		{
			this.rank.adapter.notifyDataSetChanged();
		}
	}
}
