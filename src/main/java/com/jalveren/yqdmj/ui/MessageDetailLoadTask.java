/*
 * Runs on a background thread started by MessageDetailRefreshListener. It clears the user's
 * message cache and sends status packets through BindService. It then posts defaultColor to
 * refreshHandler, so the reload and the end of the refresh happen on the handler's thread.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.BindService;

final class MessageDetailLoadTask implements Runnable
{
	final MessageDetail messageDetailLoad;

	MessageDetailLoadTask(MessageDetail messageDetail)
	{
		messageDetailLoad = messageDetail;
	}

	@Override
	public final void run()
	{
		ApplicationContext.getUtilInstance(ApplicationContext.userId).clearMessageCache();
		BindService.sendStatusPackets();
		
		Message message = new Message();
		message.what = messageDetailLoad.defaultColor;
		messageDetailLoad.refreshHandler.sendMessage(message);
	}
}
