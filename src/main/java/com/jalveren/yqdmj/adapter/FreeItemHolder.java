/*
 * Caches one free-task row's views together with the FreeItemAdapter passed in. The other fields
 * start null and are package-visible, so code in the package can set them directly.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// 免费任务列表项
final class FreeItemHolder {
	final FreeItemAdapter adapter;
	ImageView image;
	ImageView taskDone;
	TextView taskType;
	TextView progress;
	TextView explainOneGolds;
	TextView explainTwoGolds;
	TextView explainThreeGold;
	TextView explainFourGolds;
	LinearLayout explainOne;
	LinearLayout explainTwo;
	LinearLayout explainThree;
	LinearLayout explainFour;
	LinearLayout explainFive;

	FreeItemHolder(FreeItemAdapter adapter) {
		this.adapter = adapter;
	}
}
