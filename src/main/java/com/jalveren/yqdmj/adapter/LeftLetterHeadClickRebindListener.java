/*
 * Installed by LetterAdapter on a recycled left letter row, carrying that row's current position.
 * A tap copies the letter's getTableRule into ApplicationContext.targetUserId, then starts
 * ObjectCards in a new task. The letter is looked up when tapped.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.ui.ObjectCards;

final class LeftLetterHeadClickRebindListener implements View.OnClickListener
{
	final LetterAdapter adapter;
	private final int	position;

	LeftLetterHeadClickRebindListener(LetterAdapter letterAdapter, int pos)
	{
		adapter = letterAdapter;
		position = pos;
	}

	@Override
	public final void onClick(View view)
	{
		ApplicationContext.targetUserId = ((MessageInfo) adapter.letters.get(position)).getTableRule();
		Intent intent = new Intent(adapter.activity, ObjectCards.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.activity.startActivity(intent);
	}
}
