/*
 * Opens the current user's MyselfCard screen in a new task when the avatar of a newly inflated
 * right letter row is tapped; no row data is read.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.yqdmj.ui.MyselfCard;

final class RightLetterHeadClickListener implements View.OnClickListener
{
	final LetterAdapter	adapter;

	RightLetterHeadClickListener(LetterAdapter letterAdapter)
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
