/*
 * Updates the message-detail list on the handler's thread for three codes. refreshWhat redraws the
 * adapter. defaultColor, posted by MessageDetailLoadTask, reloads the messages and ends the
 * pull-to-refresh. 3351057 redraws the list and shows or hides the empty view.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

import java.util.Date;

final class MessageDetailHandler extends Handler
{
	final MessageDetail messageDetailHandler;

	MessageDetailHandler(MessageDetail messageDetail)
	{
		super();
		messageDetailHandler = messageDetail;
	}

	@Override
	public final void handleMessage(Message message)
	{
		// 刷新消息列表
		if (message.what == messageDetailHandler.refreshWhat)
		{
			messageDetailHandler.adapter.notifyDataSetChanged();
		}

		// The checks are independent, so a code equal to more than one field runs every matching
		// branch.
		if (message.what == messageDetailHandler.defaultColor)
		{
			messageDetailHandler.reloadMessages();
			// The refresh label joins the pull_to_refresh_update string with the current local
			// date and time.
			messageDetailHandler.messageListView.completeRefresh(messageDetailHandler.getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
		}

		// After a refresh, the empty layout is shown exactly when messageBoxList has no entries.
		if (message.what == 3351057)
		{
			messageDetailHandler.adapter.notifyDataSetChanged();

			// 消息列表为空时显示空布局
            if (ApplicationContext.messageBoxList.size() == 0)
            {
            	messageDetailHandler.emptyView.setVisibility(View.VISIBLE);
            }
            else
            {
            	messageDetailHandler.emptyView.setVisibility(View.GONE);
            }
		}
	}
}
