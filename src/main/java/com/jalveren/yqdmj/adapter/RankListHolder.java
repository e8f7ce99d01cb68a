/*
 * Holds one ranking row's four image views and six text views in fields; the constructor stores
 * only the final adapter reference, leaving each view null until assigned.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 排行榜列表项
final class RankListHolder {
	final RankListAdapter adapter;
	ImageView headImage;
	ImageView genderIcon;
	ImageView rankIcon;
	ImageView rankTopIcon;
	TextView nameText;
	TextView signatureText;
	TextView charmText;
	TextView experienceText;
	TextView upCountText;
	TextView topTitleText;

	RankListHolder(RankListAdapter adapter) {
		this.adapter = adapter;
	}
}
