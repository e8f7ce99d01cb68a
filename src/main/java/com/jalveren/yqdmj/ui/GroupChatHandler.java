/*
 * Applies messages to the group chat screen on the handler's thread. 291 refreshes the chat
 * adapter. 628997 from GroupChatStatusTask shows the disconnect banner, and 628998 hides it and
 * restores the reconnect button and progress bar.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class GroupChatHandler extends Handler {

	final GroupChat chat;
	
	GroupChatHandler(GroupChat chat) {
		this.chat = chat;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 291:
				chat.adapter.notifyDataSetChanged();
				break;
			case 628997:
				// 断线，显示断线提示
				chat.breaklineLayout.setVisibility(View.VISIBLE);
				break;
			case 628998:
				// 连接正常
				chat.breaklineLayout.setVisibility(View.GONE);
				chat.reconnectButton.setVisibility(View.VISIBLE);
				chat.breaklineBar.setVisibility(View.GONE);
				break;
		}
	}
	
}
