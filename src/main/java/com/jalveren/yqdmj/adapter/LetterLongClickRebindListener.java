/*
 * The recycled-row form of the left long-press handler, carrying the row's current position. It
 * hands the letter's getTableName and getTableHost to DialogHelper.showCopyMessageMenu and returns
 * false, leaving the event unconsumed.
 */
package com.jalveren.yqdmj.adapter;

import android.view.View;

import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.mahjong.util.DialogHelper;

final class LetterLongClickRebindListener implements View.OnLongClickListener
{
	final LetterAdapter adapter;
	private final int   position;

	LetterLongClickRebindListener(LetterAdapter letterAdapter, int pos)
	{
		adapter = letterAdapter;
		position = pos;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		DialogHelper.showCopyMessageMenu(adapter.activity, ((MessageInfo) adapter.letters.get(position)).getTableName(), ((MessageInfo) adapter.letters
				.get(position)).getTableHost());
		return false;
	}
}
