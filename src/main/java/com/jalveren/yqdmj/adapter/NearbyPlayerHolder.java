/*
 * Holds one list row's views, a distance label among them; the constructor stores just the final
 * adapter, leaving every view field null until assigned.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// 附近玩家列表项
final class NearbyPlayerHolder {
	final NearbyPlayerAdapter adapter;
	ImageView headImage;
	ImageView genderIcon;
	TextView nameText;
	TextView signatureText;
	TextView charmText;
	TextView experienceText;
	TextView distanceText;

	NearbyPlayerHolder(NearbyPlayerAdapter adapter) {
		this.adapter = adapter;
	}
}
