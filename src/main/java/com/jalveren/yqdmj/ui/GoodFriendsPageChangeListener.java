/*
 * Keeps the friends screen in step with its two-page ViewPager. When a page is selected, it
 * highlights the matching tab button. If that page's list in ApplicationContext is empty, it shows
 * the empty-list notice with the matching text. Finally it records the page in currentTab.
 */
package com.jalveren.yqdmj.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

public final class GoodFriendsPageChangeListener implements ViewPager.OnPageChangeListener {

	final GoodFriends friends;
	
	public GoodFriendsPageChangeListener(GoodFriends friends) {
		super();
		this.friends = friends;
	}
	
	@Override
	public void onPageSelected(int page) {
		switch (page) {
		case 0:
			friends.friendChooseButton
					.setBackgroundResource(R.drawable.app_bottom_press);
			friends.concernChooseButton
					.setBackgroundResource(R.drawable.app_bottom_normal);
			// Page 0 is the friend list. An empty friendCards shows the no-friend message in place
			// of the list.
			if (ApplicationContext.friendCards.size() == 0) {
				friends.noPersonLayout.setVisibility(View.VISIBLE);
				friends.noPersonText.setText(friends.getResources().getString(R.string.app_no_person_friend));
			} else {
				friends.noPersonLayout.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (ApplicationContext.concernCards.size() == 0) {
				friends.noPersonLayout.setVisibility(View.VISIBLE);
				friends.noPersonText.setText(friends.getResources().getString(R.string.app_no_person_concern));
			} else {
				friends.noPersonLayout.setVisibility(View.GONE);
			}
			// Only the concern page refreshes its adapter when it is selected.
			friends.concernAdapter.notifyDataSetChanged();
			friends.friendChooseButton
					.setBackgroundResource(R.drawable.app_bottom_normal);
			friends.concernChooseButton
					.setBackgroundResource(R.drawable.app_bottom_press);
			break;
		}
		// This is stored for any page number, even one outside 0 and 1, which changes no views.
		friends.currentTab = page;
	}

	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
