/*
 * Holds one list row's two image views and five labels; only the final adapter field is set at
 * construction, and every view field starts null.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 好友列表项
final class GoodFriendsViewHolder {
	final GoodFriendsAdapter adapter;
	ImageView head;
	ImageView sex;
	TextView name;
	TextView signature;
	TextView state;
	TextView charm;
	TextView experience;

	GoodFriendsViewHolder(GoodFriendsAdapter adapter) {
		this.adapter = adapter;
	}
}
