/*
 * Acts only when the broadcast extra equals 19; any other value, including a missing extra read as
 * 0, is ignored. In that case, if the newest letter in LetterMessage.messages belongs to the open
 * conversation, it marks that friend's letters read. It also takes the sender's face id for the
 * header and redraws the list scrolled to the bottom.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.adapter.LetterAdapter;
import com.jalveren.yqdmj.model.MessageInfo;

/**
 * 处理大厅/消息/名片广播，刷新当前私信列表
 */
final class LetterMessageReceiver extends BroadcastReceiver
{
	final LetterMessage letterMessageReceiverOwner;

	private LetterMessageReceiver(LetterMessage letterMessage)
	{
		super();
		letterMessageReceiverOwner = letterMessage;
	}

	LetterMessageReceiver(LetterMessage letterMessage, byte marker)
	{
		this(letterMessage);
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int subNot = intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0);
		int tableSize;

		switch (subNot)
		{
		case 19:
			tableSize = LetterMessage.messages.size();
			// An empty list does nothing. Only the last entry is checked, by comparing its
			// tableRule with letterFriendId, so a newer letter from another friend leaves this
			// screen unchanged.
			if (tableSize > 0)
			{
				MessageInfo letterInfo = (MessageInfo) LetterMessage.messages.get(tableSize - 1);
				if (letterInfo.getTableRule() == ApplicationContext.letterFriendId)
				{
					// Unread state for this friend is cleared before the adapter is refreshed.
					ApplicationContext.getUtilInstance(ApplicationContext.userId).clearUnreadById(ApplicationContext.letterFriendId);
					ApplicationContext.getUtilInstance(ApplicationContext.userId).markLetterRead(ApplicationContext.letterFriendId);
					letterMessageReceiverOwner.faceId = letterInfo.getTableOwner();
					letterMessageReceiverOwner.adapter.setHeadKey(letterMessageReceiverOwner.faceId);
					letterMessageReceiverOwner.adapter.setLetters(LetterMessage.messages);
					// Time labels are updated on the same list passed to setLetters, before
					// notifyDataSetChanged redraws it.
					LetterAdapter.updateTimeLabels(LetterMessage.messages);
					letterMessageReceiverOwner.adapter.notifyDataSetChanged();
					letterMessageReceiverOwner.messageListView.setSelection(letterMessageReceiverOwner.messageListView.getCount() - 1);
				}
			}
			break;
		}
	}
}
