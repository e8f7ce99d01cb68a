package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

/**
 * One instance per SupplyCustomerService tab: 0 primary, 1 intermediate, 2 high turn the pager to
 * that page; 3 is the back button.
 */
public final class SupplyCustomerServiceTabClickListener implements View.OnClickListener {
	private int tabIndex = 0;
	final SupplyCustomerService activity;

	public SupplyCustomerServiceTabClickListener(SupplyCustomerService activity, int tabIndex) {
		super();
		this.activity = activity;
		this.tabIndex = tabIndex;
	}

	@Override
	public final void onClick(View view) {
		if (this.tabIndex == 3) {
			this.activity.finish();
			return;
		}
		// Exactly one tab gets app_bottom_press, as SupplyCustomerServicePageChangeListener does on a swipe.
		this.activity.primaryButton.setBackgroundResource(this.tabIndex == 0 ? R.drawable.app_bottom_press : R.drawable.app_bottom_normal);
		this.activity.intermediateButton.setBackgroundResource(this.tabIndex == 1 ? R.drawable.app_bottom_press : R.drawable.app_bottom_normal);
		this.activity.highButton.setBackgroundResource(this.tabIndex == 2 ? R.drawable.app_bottom_press : R.drawable.app_bottom_normal);
		this.activity.currentPage = this.tabIndex;
		this.activity.pager.setCurrentItem(this.tabIndex);
	}
}
