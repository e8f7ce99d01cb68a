/*
 * Handles group chat broadcasts by an int signal. 57 pulls pending messages into the list and may
 * jump to the newest one. 64 shows the online user count and 65 stores the channel name. 67 and 68
 * switch between the connected and connecting layouts.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.R;
import com.jalveren.backstage.IrcChatManager;

final class GroupChatReceiver extends BroadcastReceiver {

	final GroupChat chat;
	
	GroupChatReceiver(GroupChat chat) {
		super();
		this.chat = chat;
	}

	GroupChatReceiver(GroupChat chat, byte unused) {
		this(chat);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int chatSignal = intent.getIntExtra("com.jalveren.GroupChating", 0);
		switch (chatSignal) {
		case 57:
			// 收到新消息
			IrcChatManager.initialize();
			chat.flushPendingMessages();
			chat.adapter.notifyDataSetChanged();
			// GroupChatScrollListener sets ready to false when the last row is visible or
			// scrolling goes idle. Only then does the list jump to its last row, at index count -
			// 1.
			if (!chat.ready)
				chat.chatListView.setSelection(chat.adapter.getCount() - 1);
			break;
		case 64:
			// 用户数
			int userCount = IrcChatManager.getUserCount();
			chat.countText.setText(userCount + "人在线");
			break;
		case 65:
			// 频道名
			chat.channel = IrcChatManager.getCurrentChannel();
			break;
		case 67:
			// 连接上
			chat.disconnectedLayout.setVisibility(View.GONE);
			chat.nameText.setVisibility(View.VISIBLE);
			chat.countText.setVisibility(View.VISIBLE);
			break;
		case 68:
			// 连接中
			chat.disconnectedLayout.setVisibility(View.VISIBLE);
			chat.connectingBar.setVisibility(View.VISIBLE);
			chat.connectingIcon
					.setBackgroundResource(R.drawable.app_group_chat_connecting_txt);
			chat.nameText.setVisibility(View.GONE);
			chat.countText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
