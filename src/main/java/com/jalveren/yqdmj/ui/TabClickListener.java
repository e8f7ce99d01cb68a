/*
 * Click handler for one of the five FindFriends tab buttons, chosen by a tabIndex from 0 to 4 that
 * is fixed when the handler is built. A click gives that tab's button the pressed background and
 * puts the normal background on the other four. It then records the index in currentTab and moves
 * viewPager to the same page.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

public final class TabClickListener implements View.OnClickListener {
	/**
	 * 0 is nearby, 1 attention, 2 charm, 3 experience and 4 bigGold, matching the page positions
	 * TabPageChangeListener uses.
	 */
	private int tabIndex = 0;
	final FindFriends activity;

	public TabClickListener(FindFriends activity, int tabIndex) {
		super();
		this.activity = activity;
		this.tabIndex = tabIndex;
	}

	@Override
	public final void onClick(View view) {
		// The checks are separate ifs. An index outside 0 to 4 changes no background, but it is
		// still stored in currentTab and passed to setCurrentItem.
		if (this.tabIndex == 0) {
			this.activity.nearbyChoose
					.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.attentionChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
		}
		if (this.tabIndex == 1) {
			this.activity.nearbyChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose
					.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.charmChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
		}
		if (this.tabIndex == 2) {
			this.activity.nearbyChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose
					.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.experienceChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
		}
		if (this.tabIndex == 3) {
			this.activity.nearbyChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose
					.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.bigGoldChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
		}
		if (this.tabIndex == 4) {
			this.activity.nearbyChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose
					.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose
					.setBackgroundResource(R.drawable.app_bottom_press);
		}
		this.activity.currentTab = this.tabIndex;
		this.activity.viewPager.setCurrentItem(this.tabIndex);
	}
}
