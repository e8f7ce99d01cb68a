/*
 * Handles a long press on a newly inflated right letter row. It looks up the letter at the
 * captured position, hands its getTableName and getTableHost to DialogHelper.showCopyMessageMenu,
 * and returns false so the press is not consumed.
 */
package com.jalveren.yqdmj.adapter;

import android.view.View;

import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.mahjong.util.DialogHelper;

final class RightLetterLongClickListener implements View.OnLongClickListener
{
	final LetterAdapter adapter;
	private final int   position;

	RightLetterLongClickListener(LetterAdapter letterAdapter, int pos)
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
