package com.jalveren.yqdmj.ui;

import android.support.v4.view.ViewPager;

import com.jalveren.mahjong.R;

/**
 * Keeps the three SupplyCustomerService tab backgrounds (0 primary, 1 intermediate, 2 high) in step
 * with the pager.
 */
public final class SupplyCustomerServicePageChangeListener implements ViewPager.OnPageChangeListener {
	final SupplyCustomerService activity;

	public SupplyCustomerServicePageChangeListener(SupplyCustomerService activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int pos) {
		// Only the page at pos is marked pressed.
		this.activity.primaryButton.setBackgroundResource(pos == 0 ? R.drawable.app_bottom_press : R.drawable.app_bottom_normal);
		this.activity.intermediateButton.setBackgroundResource(pos == 1 ? R.drawable.app_bottom_press : R.drawable.app_bottom_normal);
		this.activity.highButton.setBackgroundResource(pos == 2 ? R.drawable.app_bottom_press : R.drawable.app_bottom_normal);
		this.activity.currentPage = pos;
	}

	@Override
	public final void onPageScrolled(int pos, float posOffset, int offsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
