/*
 * Opens the ObjectCards screen for the tapped row. The row's MessageInfo comes from the table's
 * adapter, and its table rule value is passed through the static ApplicationContext.targetUserId
 * rather than as an intent extra.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.MessageInfo;

// 牌桌消息选中监听器：跳转到邀请者的名片
final class TableItemClickListener implements AdapterView.OnItemClickListener {
	final TableMessage table;

	TableItemClickListener(TableMessage table) {
		this.table = table;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final MessageInfo info = (MessageInfo) table.adapter.getItem(position);
		final Intent intent = new Intent(table, ObjectCards.class);
		// Written before startActivity, so the value is in place when the new screen starts.
		ApplicationContext.targetUserId = info.getTableRule();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		table.startActivity(intent);
	}
}
