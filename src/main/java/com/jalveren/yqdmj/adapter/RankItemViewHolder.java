/*
 * Holds one ranking row's four image views and six labels; the constructor sets only the final
 * adapter field, so all view fields start null.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 排行榜列表项
final class RankItemViewHolder {
	final CharmRankAdapter adapter;
	ImageView headBkg;
	ImageView sex;
	ImageView rankImage;
	ImageView rankTopImage;
	TextView name;
	TextView signature;
	TextView charm;
	TextView experience;
	TextView up;
	TextView topText;

	RankItemViewHolder(CharmRankAdapter adapter) {
		this.adapter = adapter;
	}
}
