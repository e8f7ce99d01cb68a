/*
 * Redraws the FriendsMessage list when a message with what 0x11123 arrives, on the looper of the
 * thread that built this Handler; other codes are dropped.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;

// 消息Handler，负责接收来自各个工作线程的事件通知，并更新UI
final class FriendsMessageHandler extends Handler {
	// 该Handler所属的Activity
	final FriendsMessage friendsMessage;

	// 构造方法
	FriendsMessageHandler(final FriendsMessage friendsMessage) {
		super();
		this.friendsMessage = friendsMessage;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0x11123:
			friendsMessage.messageAdapter.notifyDataSetChanged();
			break;
		}
	}
}
