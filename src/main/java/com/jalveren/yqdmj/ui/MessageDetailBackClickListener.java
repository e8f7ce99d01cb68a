/*
 * Closes the message-detail screen on any click, whatever view is passed.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

public final class MessageDetailBackClickListener implements View.OnClickListener
{
	final MessageDetail messageDetailBackClick;

	public MessageDetailBackClickListener(MessageDetail messageDetail)
	{
		messageDetailBackClick = messageDetail;
	}

	@Override
	public final void onClick(View view)
	{
		messageDetailBackClick.finish();
	}
}
