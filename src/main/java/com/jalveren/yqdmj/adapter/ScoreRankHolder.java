/*
 * Holds one score-ranking row's views: a relative layout, four images and three labels. The
 * constructor sets only the final adapter, so the view fields start null.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// 积分排行列表项
final class ScoreRankHolder {
	final ScoreRankAdapter adapter;
	RelativeLayout numberFrame;
	ImageView headImage;
	ImageView genderIcon;
	ImageView myselfIcon;
	ImageView rankIcon;
	TextView nameText;
	TextView numberText;
	TextView scoreText;

	ScoreRankHolder(ScoreRankAdapter adapter) {
		this.adapter = adapter;
	}
}
