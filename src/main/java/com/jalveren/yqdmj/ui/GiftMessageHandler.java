package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;

// 消息Handler，负责接收来自各个工作线程的事件通知，并更新UI
final class GiftMessageHandler extends Handler {
	// 该Handler所属的Activity
	final GiftMessage giftMessage;

	// 构造方法
	GiftMessageHandler(final GiftMessage giftMessage) {
		super();
		this.giftMessage = giftMessage;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// messageWhat is read on every message, so only messages carrying its current value
		// refresh the list.
		if (msg.what == giftMessage.messageWhat) {
			giftMessage.giftAdapter.notifyDataSetChanged();
		}
	}
}
