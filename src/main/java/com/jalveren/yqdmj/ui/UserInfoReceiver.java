/*
 * Rebuilds the SupplyUserInfo list when a com.jalveren.customerChoose broadcast with value 69
 * arrives. Other values, and a missing extra that reads as 0, are ignored.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.adapter.SupplyUserInfoAdapter;

final class UserInfoReceiver extends BroadcastReceiver {
	final SupplyUserInfo activity;

	UserInfoReceiver(SupplyUserInfo activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 69: a user of the table arrived in supplyUserCache; the list is rebuilt from it.
	 */
	@Override
	public final void onReceive(Context c, Intent intent) {
		if (intent.getIntExtra("com.jalveren.customerChoose", 0) == 69) {
			// Each such broadcast replaces the adapter with a new one over the shared
			// supplyUserCache, built with the application context rather than the activity.
			activity.adapter = new SupplyUserInfoAdapter(activity.getApplicationContext(), ApplicationContext.supplyUserCache);
			activity.supplyList.setAdapter(activity.adapter);
		}
	}
}
