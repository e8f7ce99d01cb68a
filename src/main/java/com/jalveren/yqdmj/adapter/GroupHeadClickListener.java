/*
 * Opens the ObjectCards screen when the avatar of a newly inflated left group row is tapped. The
 * row index is fixed when the listener is built. onClick looks that index up in the adapter's
 * messages list at tap time, so the entry there must be a RoomInfo.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.ui.ObjectCards;

final class GroupHeadClickListener implements View.OnClickListener
{
	/**
	 * Gives onClick the adapter's messages list and activity, read at tap time rather than copied
	 * here.
	 */
	final GroupLetterAdapter adapter;
	private final int		 position;

	GroupHeadClickListener(GroupLetterAdapter groupLetterAdapter, int pos)
	{
		adapter = groupLetterAdapter;
		position = pos;
	}

	@Override
	public final void onClick(View view)
	{
		int seats = ((RoomInfo) adapter.messages.get(position)).getRoomSeats();
		// Only positive seat values open it. The id goes into ApplicationContext.targetUserId
		// before the activity starts.
		if (seats > 0)
		{
			ApplicationContext.targetUserId = seats;
			Intent intent = new Intent(adapter.activity, ObjectCards.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.activity.startActivity(intent);
		}
	}
}
