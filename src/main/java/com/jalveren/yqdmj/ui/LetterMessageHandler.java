/*
 * Applies connection and avatar updates to the letter screen on the handler's thread. Code 628997,
 * posted by LetterMessageStatusTask when offline, shows the disconnect prompt. Code 628998 hides
 * the prompt and resets the reconnect views, and 69921 hands a Bitmap to the adapter as the
 * avatar.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class LetterMessageHandler extends Handler
{
	final LetterMessage letterMessageHandler;

	LetterMessageHandler(LetterMessage letterMessage)
	{
		super();
		letterMessageHandler = letterMessage;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 628997:
			letterMessageHandler.breakLinePrompt.setVisibility(View.VISIBLE);
			// 断线
			break;

		case 628998:
			letterMessageHandler.breakLinePrompt.setVisibility(View.GONE);
			letterMessageHandler.reconnectButton.setVisibility(View.VISIBLE);
			letterMessageHandler.breakLineBar.setVisibility(View.GONE);
			break;

		case 69921:
			letterMessageHandler.adapter.setAvatar((Bitmap) msg.obj);
			letterMessageHandler.adapter.notifyDataSetChanged();
			break;
		}
	}
}
