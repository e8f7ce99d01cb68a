/*
 * Keeps the adapter as a plain BaseAdapter, so either adapter can build it. The view fields start
 * null and are set from outside this class.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// 关注榜与经验榜列表项（FollowRankAdapter、ExperienceRankAdapter 共用）
final class FollowRankViewHolder {
	final BaseAdapter adapter;
	ImageView headBkg;
	ImageView sex;
	ImageView rankCount;
	ImageView rankTopCount;
	TextView name;
	TextView signature;
	TextView charmCount;
	TextView experienceCount;
	TextView upCount;
	TextView rankListItemTop;

	FollowRankViewHolder(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
