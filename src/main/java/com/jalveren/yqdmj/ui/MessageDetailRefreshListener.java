/*
 * Starts MessageDetail.refreshTask on a new thread each time the refresh action fires; an
 * exception while starting it is caught and ignored.
 */
package com.jalveren.yqdmj.ui;

public final class MessageDetailRefreshListener implements com.jalveren.mahjong.util.Action
{
	final MessageDetail messageDetailRefresh;

	public MessageDetailRefreshListener(MessageDetail messageDetail)
	{
		messageDetailRefresh = messageDetail;
	}

	@Override
	public final void perform()
	{
		try
		{
			new Thread(messageDetailRefresh.refreshTask).start();
		}
		catch (Exception e)
		{
		}
	}
}
