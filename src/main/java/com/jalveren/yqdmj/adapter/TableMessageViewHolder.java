/*
 * Holds one list row's two image views and six labels; the constructor stores only the final
 * adapter field, leaving all view fields null until assigned.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 牌桌消息列表项
final class TableMessageViewHolder {
	final TableMessageAdapter adapter;
	ImageView head;
	ImageView accept;
	TextView name;
	TextView mode;
	TextView room;
	TextView wager;
	TextView time;
	TextView done;

	TableMessageViewHolder(TableMessageAdapter adapter) {
		this.adapter = adapter;
	}
}
