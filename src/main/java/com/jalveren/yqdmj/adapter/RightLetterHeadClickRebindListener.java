/*
 * Set on recycled right letter rows. As in the first-bind form, a tap starts MyselfCard in a new
 * task and ignores which row was tapped.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.yqdmj.ui.MyselfCard;

final class RightLetterHeadClickRebindListener implements View.OnClickListener
{
	final LetterAdapter adapter;

	RightLetterHeadClickRebindListener(LetterAdapter letterAdapter)
	{
		adapter = letterAdapter;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(adapter.activity, MyselfCard.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.activity.startActivity(intent);
	}
}
