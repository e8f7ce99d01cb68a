/*
 * Switches the friends screen to the tab this listener was built for. It highlights the matching
 * button, records currentTab and moves the ViewPager to that page.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

public final class GoodFriendsTabClickListener implements View.OnClickListener {

	final GoodFriends friends;
	
	private int tabIndex = 0;

	public GoodFriendsTabClickListener(GoodFriends friends, int tabIndex) {
		super();
		this.friends = friends;
		this.tabIndex = tabIndex;
	}
	
	@Override
	public void onClick(View v) {
		if (tabIndex == 0) {
			friends.friendChooseButton.setBackgroundResource(R.drawable.app_bottom_press);
			friends.concernChooseButton.setBackgroundResource(R.drawable.app_bottom_normal);
		}
		if (tabIndex == 1) {
			friends.friendChooseButton.setBackgroundResource(R.drawable.app_bottom_normal);
			friends.concernChooseButton.setBackgroundResource(R.drawable.app_bottom_press);
		}
		// An index other than 0 or 1 leaves both buttons unchanged, but it is still stored and
		// passed to the pager.
		friends.currentTab = tabIndex;
		friends.viewPager.setCurrentItem(tabIndex);
	}

}
