/*
 * Opens ObjectCards in a new task when the avatar of a newly inflated left letter row is tapped.
 * First it writes the getTableRule value of the letter at the captured position to
 * ApplicationContext.targetUserId, with no value filtered out.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.ui.ObjectCards;

final class LeftLetterHeadClickListener implements View.OnClickListener
{
	final LetterAdapter adapter;
	private final int	position;

	LeftLetterHeadClickListener(LetterAdapter letterAdapter, int pos)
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
