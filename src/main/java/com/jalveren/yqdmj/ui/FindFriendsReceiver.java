/*
 * Broadcast receiver for FindFriends. It reads an integer code from the
 * "com.jalveren.findAndGoodFriend" extra and updates the matching part of the screen: it re-sorts
 * and refreshes the nearby list, refreshes one of the four ranking adapters (with or without
 * closing the loading indicator), shows a toast, or opens ObjectCards. Codes not listed are
 * ignored, and so is the default 0 used when the extra is missing.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

import java.util.Date;

final class FindFriendsReceiver extends BroadcastReceiver {
	final FindFriends activity;

	FindFriendsReceiver(FindFriends activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		final int findType = intent.getIntExtra("com.jalveren.findAndGoodFriend", 0);
		switch (findType) {
		case 8:
			// The sort has to come before notifyDataSetChanged so the adapter draws the new order.
			// completeRefresh then ends the pull-to-refresh, with a label followed by the current
			// local time.
			this.activity.sortPlayers();
			this.activity.nearbyAdapter.notifyDataSetChanged();
			this.activity.nearbyPlayerList.completeRefresh(this.activity
					.getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
			break;
		case 32:
			ToastHelper.showToastResId(this.activity.getApplicationContext(),
					R.string.toast_no_user, 1000);
			break;
		// Each of these four codes refreshes one ranking adapter and then closes the loading
		// indicator, which pairs with the showLoading call made when that ranking was requested.
		case 41:
			this.activity.rankAdapter2.notifyDataSetChanged();
			this.activity.dismissLoading();
			break;
		case 48:
			this.activity.rankAdapter3.notifyDataSetChanged();
			this.activity.dismissLoading();
			break;
		case 49:
			this.activity.rankAdapter1.notifyDataSetChanged();
			this.activity.dismissLoading();
			break;
		case 72:
			this.activity.rankAdapter4.notifyDataSetChanged();
			this.activity.dismissLoading();
			break;
		case 82:
			// The keyboard is hidden before leaving. The card screen's target user is taken from
			// activity.lastTab, and openedFromFriends records that the card was opened from here.
			View v = this.activity.getWindow().peekDecorView();
			InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			ApplicationContext.openedFromFriends = true;
			ApplicationContext.targetUserId = this.activity.lastTab;
			Intent goCard = new Intent(this.activity,ObjectCards.class);
			this.activity.startActivity(goCard);
			break;
		// These codes refresh a single adapter and leave the loading indicator alone.
		case 69905:
			this.activity.nearbyAdapter.notifyDataSetChanged();
			break;
		case 69906:
			this.activity.rankAdapter2.notifyDataSetChanged();
			break;
		case 69907:
			this.activity.rankAdapter1.notifyDataSetChanged();
			break;
		case 69908:
			this.activity.rankAdapter3.notifyDataSetChanged();
			break;
		case 69909:
			this.activity.rankAdapter4.notifyDataSetChanged();
			break;
		}

	}
}
