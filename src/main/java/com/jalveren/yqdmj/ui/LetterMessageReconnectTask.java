/*
 * Posted ten seconds after a reconnect click on the letter screen. It shows the reconnect and
 * details buttons again and hides the progress bar, reaching the activity through the click
 * listener's letterMessageClick field.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

final class LetterMessageReconnectTask implements Runnable
{
	final LetterMessageClickListener clickHandler;

	LetterMessageReconnectTask(LetterMessageClickListener letterMessageClick)
	{
		clickHandler = letterMessageClick;
	}

	@Override
	public final void run()
	{
		clickHandler.letterMessageClick.reconnectButton.setVisibility(View.VISIBLE);
		clickHandler.letterMessageClick.lookBreakLineButton.setVisibility(View.VISIBLE);
		clickHandler.letterMessageClick.breakLineBar.setVisibility(View.GONE);
	}
}
