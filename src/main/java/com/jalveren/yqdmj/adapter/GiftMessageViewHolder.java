/*
 * Per-row view cache for gift messages. It keeps the GiftMessageAdapter passed in, and its view
 * fields are set from package code.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 礼物消息列表项
final class GiftMessageViewHolder {
	final GiftMessageAdapter adapter;
	ImageView head;
	ImageView img;
	ImageView thanks;
	TextView name;
	TextView gift;
	TextView charm;
	TextView time;

	GiftMessageViewHolder(GiftMessageAdapter adapter) {
		this.adapter = adapter;
	}
}
