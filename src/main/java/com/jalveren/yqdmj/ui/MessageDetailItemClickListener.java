/*
 * Opens the screen for a tapped message-box row, chosen by the row's tableIndex. 2236419 opens
 * LetterMessage with a ChatMessage under the LetterContent extra. 2236416, 2236417, 2236418,
 * 2236420 and 2236421 open the friend, gift, demand, table and group-chat screens. Any other index
 * does nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.yqdmj.model.ChatMessage;
import com.jalveren.yqdmj.model.TableInfo;

public final class MessageDetailItemClickListener implements AdapterView.OnItemClickListener
{
	final MessageDetail messageDetailItemClick;

	public MessageDetailItemClickListener(MessageDetail messageDetail)
	{
		messageDetailItemClick = messageDetail;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int posi, long id)
	{
		// Position 0 is skipped, and the other positions map to adapter item posi - 1 because the
		// list puts one row before the adapter's items. For example, a tap on position 3 reads
		// item 2.
		if (posi != 0)
		{
			TableInfo tableInfo = (TableInfo) messageDetailItemClick.adapter.getItem(posi - 1);
			if (tableInfo.getTableIndex() == 2236419)
			{
				ChatMessage chatMessage = new ChatMessage();
				// tableMax becomes the send time, tableStatusCode the sender and tableSubtitle the
				// text. Null or empty strings are replaced with empty strings, so the ChatMessage
				// never carries null for those two.
				chatMessage.setSendTime(tableInfo.getTableMax());

				// 发送者名称
				if (TextUtils.isEmpty(tableInfo.getTableStatusCode()))
				{
					chatMessage.setSenderName("");
				}
				else
				{
					chatMessage.setSenderName(tableInfo.getTableStatusCode());
				}

				// 消息内容
				if (TextUtils.isEmpty(tableInfo.getTableSubtitle()))
				{
					chatMessage.setMessageText("");
				}
				else
				{
					chatMessage.setMessageText(tableInfo.getTableSubtitle());
				}

				Bundle bundle = new Bundle();
				bundle.putSerializable("LetterContent", chatMessage);
				Intent intent = new Intent(messageDetailItemClick, LetterMessage.class);
				intent.putExtras(bundle);
				messageDetailItemClick.startActivity(intent);
			}
			else if (tableInfo.getTableIndex() == 2236416)
			{
				Intent intent = new Intent(messageDetailItemClick, FriendsMessage.class);
				messageDetailItemClick.startActivity(intent);
			}
			else if (tableInfo.getTableIndex() == 2236417)
			{
				Intent intent = new Intent(messageDetailItemClick, GiftMessage.class);
				messageDetailItemClick.startActivity(intent);
			}
			else if (tableInfo.getTableIndex() == 2236418)
			{
				Intent intent = new Intent(messageDetailItemClick, DemandMessage.class);
				messageDetailItemClick.startActivity(intent);
			}
			else if (tableInfo.getTableIndex() == 2236420)
			{
				Intent intent = new Intent(messageDetailItemClick, TableMessage.class);
				messageDetailItemClick.startActivity(intent);
			}
			else if (tableInfo.getTableIndex() == 2236421)
			{
				Intent intent = new Intent(messageDetailItemClick, GroupChat.class);
				messageDetailItemClick.startActivity(intent);
			}
		}
	}
}
