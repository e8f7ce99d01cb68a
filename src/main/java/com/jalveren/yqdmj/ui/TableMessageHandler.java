/*
 * Redraws the TableMessage list only for a message whose what equals table.messageWhat; other
 * messages are ignored.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;

// 牌桌消息Handler：头像加载完成后刷新列表
final class TableMessageHandler extends Handler {
	final TableMessage table;

	TableMessageHandler(TableMessage table) {
		this.table = table;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == table.messageWhat) {
			table.adapter.notifyDataSetChanged();
		}
	}
}
