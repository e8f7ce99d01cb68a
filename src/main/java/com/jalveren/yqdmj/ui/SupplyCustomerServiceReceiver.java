/*
 * Rebuilds one of SupplyCustomerService's three table lists when a broadcast arrives. Each new
 * adapter is built over the matching static position list in ApplicationContext, stored on the
 * activity and attached to that list view.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.adapter.CustomerInfoAdapter;
import com.jalveren.yqdmj.adapter.PrimaryCustomerInfoAdapter;
import com.jalveren.yqdmj.adapter.IntermediateCustomerInfoAdapter;

final class SupplyCustomerServiceReceiver extends BroadcastReceiver {
	final SupplyCustomerService activity;

	SupplyCustomerServiceReceiver(SupplyCustomerService activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 66, 67 and 68 bring the tables of the primary, intermediate and high rooms.
	 */
	@Override
	public final void onReceive(Context c, Intent intent) {
		// A missing extra reads as 0, which matches no case, so such a broadcast is ignored, as is
		// any other unlisted value.
		switch (intent.getIntExtra("com.jalveren.customerChoose", 0)) {
		case 66:
			// A fresh adapter replaces the old one each time, so the list shows whatever
			// firstTablePositions holds at this moment.
			activity.primaryAdapter = new PrimaryCustomerInfoAdapter(activity, ApplicationContext.firstTablePositions);
			activity.firstList.setAdapter(activity.primaryAdapter);
			break;
		case 67:
			activity.intermediateAdapter = new IntermediateCustomerInfoAdapter(activity, ApplicationContext.secondTablePositions);
			activity.secondList.setAdapter(activity.intermediateAdapter);
			break;
		case 68:
			// Unlike the other two rooms, the high room uses the plain CustomerInfoAdapter.
			activity.highAdapter = new CustomerInfoAdapter(activity, ApplicationContext.thirdTablePositions);
			activity.thirdList.setAdapter(activity.highAdapter);
			break;
		}
	}
}
