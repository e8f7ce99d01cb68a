/*
 * Handles taps on the two bottom tabs of the gold screen: each listener instance is bound to one
 * tab index, swaps the pressed and normal tab backgrounds, records that index as the selected page
 * and moves the pager there.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

public final class BottomTabClickListener implements View.OnClickListener {

	final ObtainGold gold;

	private int tab = 0;

	public BottomTabClickListener(ObtainGold gold, int tab) {
		this.gold = gold;
		this.tab = tab;
	}

	@Override
	public final void onClick(View clickView) {
		// Only indexes 0 and 1 change the tab backgrounds; any other index still sets selectedPage
		// and the pager.
		if (tab == 0) {
			gold.freeTabButton.setBackgroundResource(R.drawable.app_bottom_press);
			gold.topUpTabButton
					.setBackgroundResource(R.drawable.app_bottom_normal);
		}
		if (tab == 1) {
			gold.freeTabButton
					.setBackgroundResource(R.drawable.app_bottom_normal);
			gold.topUpTabButton.setBackgroundResource(R.drawable.app_bottom_press);
		}
		gold.selectedPage = tab;
		gold.pager.setCurrentItem(tab);
	}
}
