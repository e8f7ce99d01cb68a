/*
 * Holds one list row's nine text views, the head slot among them; the constructor sets only the
 * final adapter, so every view starts null.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.TextView;

// 牌桌用户信息列表项
final class SupplyUserInfoViewHolder {
	final SupplyUserInfoAdapter adapter;
	TextView head;
	TextView name;
	TextView age;
	TextView gender;
	TextView area;
	TextView level;
	TextView gold;
	TextView charm;
	TextView win;

	SupplyUserInfoViewHolder(SupplyUserInfoAdapter adapter) {
		this.adapter = adapter;
	}
}
