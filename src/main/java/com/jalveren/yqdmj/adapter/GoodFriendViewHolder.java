package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 关注列表项
final class GoodFriendViewHolder {
	final GoodFriendsConcernAdapter adapter;
	ImageView head;
	ImageView sex;
	TextView name;
	TextView signature;
	TextView state;
	TextView charmCount;
	TextView experienceCount;

	GoodFriendViewHolder(GoodFriendsConcernAdapter adapter) {
		this.adapter = adapter;
	}
}
