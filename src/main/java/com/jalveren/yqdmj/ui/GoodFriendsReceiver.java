/*
 * Reacts to friend-related broadcasts by reading an int type. Type 2 rebuilds the friend list,
 * toggles the empty notice and ends pull-to-refresh with a timestamp. Type 40 reloads the concern
 * list and redraws it. Types 69912 and 69911 only refresh the concern or friend adapter.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

import java.util.Date;

final class GoodFriendsReceiver extends BroadcastReceiver {

	final GoodFriends friends;
	GoodFriendsReceiver(GoodFriends friends) {
		super();
		this.friends = friends;
	}

	GoodFriendsReceiver(GoodFriends friends, byte unused) {
		this(friends);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int notifyType = intent.getIntExtra("com.jalveren.findAndGoodFriend", 0);
		switch (notifyType) {
			case 2:
				// 更新好友列表
				friends.refreshFriendList();
				friends.friendAdapter.notifyDataSetChanged();
				if (ApplicationContext.friendCards.size() == 0) {
					friends.noPersonLayout
							.setVisibility(View.VISIBLE);
					friends.noPersonText.setText(friends.getResources().getString(R.string.app_no_person_friend));
				} else {
					friends.noPersonLayout
							.setVisibility(View.GONE);
				}
				friends.friendListView
				.completeRefresh(friends.getString(R.string.pull_to_refresh_update) + (new Date()).toLocaleString());
				break;
			case 40:
				// 重新载入关注列表，然后继续刷新关注列表
				friends.reloadConcernList();
			// Case 40 has no break and falls through to here, so the reloaded concern list is also
			// redrawn.
			case 69912:
				friends.concernAdapter.notifyDataSetChanged();
				break;
			case 69911:
				friends.friendAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

}
