/*
 * Timer task that reports the connection state to the letter screen. It posts 628997 to uiHandler
 * when BindService.state is anything but GsWorking and 628998 otherwise. Posting through the
 * handler moves the view changes in LetterMessageHandler off the timer thread.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;

import java.util.TimerTask;

final class LetterMessageStatusTask extends TimerTask
{
	final LetterMessage letterMessageTask;

	LetterMessageStatusTask(LetterMessage letterMessage)
	{
		super();
		letterMessageTask = letterMessage;
	}

	@Override
	public final void run()
	{
		Message message;

		if (BindService.state != ConnectionState.GsWorking)
		{
			message = new Message();
			message.what = 628997; // 用户离线
			letterMessageTask.uiHandler.sendMessage(message);
		}
		else
		{
			message = new Message();
			message.what = 628998; // 用户在线
			letterMessageTask.uiHandler.sendMessage(message);
		}
	}
}
