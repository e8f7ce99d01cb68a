/*
 * Scroll listener for one of the friends screen's two lists, chosen by tabIndex. Tab 0 forwards
 * scroll events to the pull-to-refresh friend list view and pauses its adapter while flinging. Tab
 * 1 sets the concern adapter's inverted flag while flinging. Both tabs refresh their adapter after
 * each state change.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public final class GoodFriendsScrollListener implements OnScrollListener {

	final GoodFriends friends;
	
	/**
	 * 0 means the friend list and 1 the concern list. Any other value makes every callback do
	 * nothing.
	 */
	private int tabIndex;

	public GoodFriendsScrollListener(GoodFriends friends, int tabIndex) {
		super();
		this.friends = friends;
		this.tabIndex = tabIndex;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		switch (tabIndex) {
		case 0:
			friends.friendListView.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
			break;
		case 1:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (tabIndex) {
		case 0:
			// The friend adapter may not exist yet. The list view still receives the state change
			// below.
			if (friends.friendAdapter != null) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					friends.friendAdapter.setPaused(true);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					friends.friendAdapter.setPaused(false);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					friends.friendAdapter.setPaused(false);
					break;
				default:
					break;
				}
				friends.friendAdapter.notifyDataSetChanged();
			}
			friends.friendListView.onScrollStateChanged(view,
					scrollState);
			break;
		case 1:
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				friends.concernAdapter.setInverted(true);
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				friends.concernAdapter.setInverted(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				friends.concernAdapter.setInverted(false);
				break;
			default:
				break;
			}
			friends.concernAdapter.notifyDataSetChanged();
			break;
		}
	}

}
