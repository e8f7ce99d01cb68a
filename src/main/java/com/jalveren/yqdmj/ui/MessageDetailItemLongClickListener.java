/*
 * Shows a chat menu for a long-pressed message-box row through DialogHelper.showChatMenu. It
 * passes a menu type, a title and a target id chosen by the row's tableIndex, plus refreshHandler
 * and the adapter index.
 */
package com.jalveren.yqdmj.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.mahjong.util.DialogHelper;

public final class MessageDetailItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final MessageDetail messageDetailItemLongClick;

	public MessageDetailItemLongClickListener(MessageDetail messageDetail)
	{
		messageDetailItemLongClick = messageDetail;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int posi, long id)
	{
		// Position 0 returns true. A row that shows the menu also returns true, so the long click is
		// reported as consumed.
		boolean consumed = true;

		if (posi != 0)
		{
			TableInfo tableInfo = (TableInfo) messageDetailItemLongClick.adapter.getItem(posi - 1);
			// 菜单类型，牌桌推荐沿用初始值 1
			int message = 1;
			String titleStr = "";
			int targetId;

			// Only a letter row (2236419) passes a real target id, its tableMax, with a title from
			// tableStatusCode or an empty one; the others pass 0. An unknown index gets type 0 and
			// an empty title.
			if (tableInfo.getTableIndex() == 2236419)
			{
				message = 5;
				if (!TextUtils.isEmpty(tableInfo.getTableStatusCode()))
				{
					titleStr = tableInfo.getTableStatusCode();
				}
				targetId = tableInfo.getTableMax();
			}
			else if (tableInfo.getTableIndex() == 2236416)
			{
				message = 2;
				titleStr = "好友推荐";
				targetId = 0;
			}
			else if (tableInfo.getTableIndex() == 2236417)
			{
				message = 3;
				titleStr = "礼物通知";
				targetId = 0;
			}
			else if (tableInfo.getTableIndex() == 2236418)
			{
				message = 6;
				titleStr = "索取礼物";
				targetId = 0;
			}
			else if (tableInfo.getTableIndex() == 2236420)
			{
				titleStr = "牌桌推荐";
				targetId = 0;
			}
			else if (tableInfo.getTableIndex() == 2236421)
			{
				message = 4;
				titleStr = "聊天室消息";
				targetId = 0;
			}
			else
			{
				targetId = 0;
				message = 0;
			}

			// posi - 1 turns the list position into the adapter index, matching the lookup above.
			DialogHelper.showChatMenu(messageDetailItemLongClick, titleStr, message, targetId,
												messageDetailItemLongClick.refreshHandler, posi - 1);
			consumed = true;
		}

		return consumed;
	}
}
