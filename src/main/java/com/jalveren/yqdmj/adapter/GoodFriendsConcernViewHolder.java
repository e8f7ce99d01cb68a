/*
 * Holds references to one list row's image and text views; the constructor sets only the final
 * adapter field, so each view field is null until assigned.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 关注列表项
final class GoodFriendsConcernViewHolder {
	final GoodFriendsConcernAdapter adapter;
	ImageView head;
	ImageView sex;
	TextView name;
	TextView signature;
	TextView state;
	TextView charmCount;
	TextView experienceCount;

	GoodFriendsConcernViewHolder(GoodFriendsConcernAdapter adapter) {
		this.adapter = adapter;
	}
}
