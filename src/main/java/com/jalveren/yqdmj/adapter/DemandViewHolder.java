/*
 * Holds one demand-message row's views together with the DemandMessageAdapter passed in. The view
 * fields start null and are set from outside this class.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// 索要消息列表项
final class DemandViewHolder {
	final DemandMessageAdapter adapter;
	RelativeLayout frame;
	ImageView head;
	ImageView giftHead;
	ImageView isConcerned;
	ImageButton sendAdd;
	TextView name;
	TextView giftName;
	TextView giftGold;
	TextView objectCharm;
	TextView time;
	TextView sendAdded;

	DemandViewHolder(DemandMessageAdapter adapter) {
		this.adapter = adapter;
	}
}
