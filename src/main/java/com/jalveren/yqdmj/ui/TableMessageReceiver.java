/*
 * Reloads the current user's recommend list into ApplicationContext.tableMessageList and clears
 * its unread and recommend markers. It then sorts the messages and hands the list to the
 * TableMessage adapter for a redraw.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;

// 牌桌消息广播接收器：收到新的牌桌推荐（34）后重新读取列表
final class TableMessageReceiver extends BroadcastReceiver {
	final TableMessage table;

	TableMessageReceiver(TableMessage table) {
		this.table = table;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0 and falls to the default branch.
		int v = intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0);
		switch (v) {
		case 34:
			ApplicationContext.tableMessageList = ApplicationContext
					.getUtilInstance(ApplicationContext.userId)
					.getRecommendList();
			ApplicationContext.getUtilInstance(ApplicationContext.userId)
					.clearUnreadByMode(2236420);
			ApplicationContext.getUtilInstance(ApplicationContext.userId)
					.markRecommendRead();
			table.sortMessages();
			// The adapter gets the same list object that ApplicationContext holds, not a copy.
			table.adapter.items = ApplicationContext.tableMessageList;
			table.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
