/*
 * Scroll listener for one FindFriends list, chosen by a tabIndex fixed when the listener is built.
 * When the scroll state changes, it sets a loading flag on that list's adapter: true only during a
 * fling, false when idle or touch-scrolling. It then calls notifyDataSetChanged so the visible
 * rows redraw under the new flag. For tab 0 it also passes scroll events on to nearbyPlayerList,
 * the pull-to-refresh list.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;

public final class TabScrollListener implements AbsListView.OnScrollListener {
	final FindFriends activity;
	private int tabIndex = 0;

	public TabScrollListener(FindFriends activity, int tabIndex) {
		super();
		this.activity = activity;
		this.tabIndex = tabIndex;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleIndex,
			int visibleCount, int totalCount) {
		// Only nearbyPlayerList gets onScroll passed on; the ranking tabs ignore scroll position.
		if(this.tabIndex == 0)
			this.activity.nearbyPlayerList.onScroll(view, firstVisibleIndex,
				visibleCount, totalCount);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {
		switch (this.tabIndex) {
		case 0:
			// The adapter calls are skipped when nearbyAdapter is null, but the state change is
			// still passed on to nearbyPlayerList below.
			if (this.activity.nearbyAdapter != null) {
				switch (state) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					this.activity.nearbyAdapter.setLoadHighRes(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					this.activity.nearbyAdapter.setLoadHighRes(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					this.activity.nearbyAdapter.setLoadHighRes(true);
					break;
				}
				this.activity.nearbyAdapter.notifyDataSetChanged();
			}
			this.activity.nearbyPlayerList.onScrollStateChanged(view, state);
			break;
		case 1:
			// Tabs 1 to 3 call setReverseLoad rather than setLoadHighRes, with the same mapping:
			// true only for SCROLL_STATE_FLING.
			if (this.activity.rankAdapter1 != null) {
				switch (state) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					this.activity.rankAdapter1.setReverseLoad(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					this.activity.rankAdapter1.setReverseLoad(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					this.activity.rankAdapter1.setReverseLoad(true);
					break;
				}
				this.activity.rankAdapter1.notifyDataSetChanged();
			}
			break;
		case 2:
			if (this.activity.rankAdapter2 != null) {
				switch (state) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					this.activity.rankAdapter2.setReverseLoad(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					this.activity.rankAdapter2.setReverseLoad(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					this.activity.rankAdapter2.setReverseLoad(true);
					break;
				}
				this.activity.rankAdapter2.notifyDataSetChanged();
			}
			break;
		case 3:
			if (this.activity.rankAdapter3 != null) {
				switch (state) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					this.activity.rankAdapter3.setReverseLoad(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					this.activity.rankAdapter3.setReverseLoad(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					this.activity.rankAdapter3.setReverseLoad(true);
					break;
				}
				this.activity.rankAdapter3.notifyDataSetChanged();
			}
			break;
		case 4:
			// Tab 4 uses setLoadHighRes, the same as tab 0.
			if (this.activity.rankAdapter4 != null) {
				switch (state) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					this.activity.rankAdapter4.setLoadHighRes(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					this.activity.rankAdapter4.setLoadHighRes(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					this.activity.rankAdapter4.setLoadHighRes(true);
					break;
				}
				this.activity.rankAdapter4.notifyDataSetChanged();
			}
			break;
		}
	}
}
