/*
 * Switches the follower adapter into inverted mode only during a fling and redraws on each
 * scroll-state change.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

// 关注我的人列表滑动监听：快速滑动时头像反向加载
final class ConcernMeScrollListener implements OnScrollListener {
	final ConcernMe concern;

	ConcernMeScrollListener(ConcernMe concern) {
		this.concern = concern;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only SCROLL_STATE_FLING sets inverted; both touch scrolling and idle set it back to
		// false.
		concern.concernAdapter.setInverted(scrollState == OnScrollListener.SCROLL_STATE_FLING);
		concern.concernAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
