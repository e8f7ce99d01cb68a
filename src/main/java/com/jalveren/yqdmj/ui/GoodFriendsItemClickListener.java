/*
 * Opens a person's card screen when a row is tapped in the friends list or the concern list. It
 * stores that row's card id in ApplicationContext.targetUserId before starting ObjectCards.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.CardInfo;

public final class GoodFriendsItemClickListener implements AdapterView.OnItemClickListener {

	final GoodFriends friends;
	
	public GoodFriendsItemClickListener(GoodFriends friends) {
		super();
		this.friends = friends;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		switch (adapter.getId()) {
			case R.id.good_friends_list:
				// 第一行是列表头
				if (position != 0) {
					// Because of the header, the adapter index is position - 1. For example,
					// tapping position 3 reads item 2.
					ApplicationContext.targetUserId = ((CardInfo) friends.friendAdapter.getItem(position - 1)).getCardX();
					Intent cardIntent = new Intent(friends, ObjectCards.class);
					friends.startActivity(cardIntent);
				}
				break;
			case R.id.concern_list:
				// The concern list has no header, so position indexes the adapter directly.
				ApplicationContext.targetUserId = ((CardInfo) friends.concernAdapter.getItem(position)).getCardX();
				Intent cardIntent = new Intent(friends, ObjectCards.class);
				friends.startActivity(cardIntent);
				break;
			default:
				break;
		}
	}

}
