/*
 * Runs ten seconds after a reconnect click on the invite screen: it shows the reconnect and
 * details buttons again and hides the progress bar, without checking the connection.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

final class InvitePersonReconnectTask implements Runnable
{
	final InvitePersonClickListener clickListener;

	InvitePersonReconnectTask(InvitePersonClickListener onClickListener)
	{
		clickListener = onClickListener;
	}

	@Override
	public final void run()
	{
		clickListener.invitePerson.reconnectButton.setVisibility(View.VISIBLE);
		clickListener.invitePerson.lookBreaklineButton.setVisibility(View.VISIBLE);
		clickListener.invitePerson.breaklineBar.setVisibility(View.GONE);
	}
}
