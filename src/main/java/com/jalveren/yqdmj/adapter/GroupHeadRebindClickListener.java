/*
 * Installed by GroupLetterAdapter on a recycled left group row, carrying that row's current
 * position. A tap copies a positive getRoomSeats value into ApplicationContext.targetUserId and
 * starts ObjectCards in a new task.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.ui.ObjectCards;

final class GroupHeadRebindClickListener implements View.OnClickListener
{
	final GroupLetterAdapter adapter;
	private final int		 position;

	GroupHeadRebindClickListener(GroupLetterAdapter groupLetterAdapter, int pos)
	{
		adapter = groupLetterAdapter;
		position = pos;
	}

	@Override
	public final void onClick(View view)
	{
		int seats = ((RoomInfo) adapter.messages.get(position)).getRoomSeats();
		// Zero or a negative value makes the tap do nothing.
		if (seats > 0)
		{
			ApplicationContext.targetUserId = seats;
			Intent intent = new Intent(adapter.activity, ObjectCards.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.activity.startActivity(intent);
		}
	}
}
