/*
 * Sets the table list adapter's reverse-load flag only while the list is flinging, and clears it
 * in idle and touch scrolling.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

// 牌桌消息列表滑动监听：快速滑动时头像反向加载
final class TableScrollListener implements OnScrollListener {
	final TableMessage table;

	TableScrollListener(TableMessage table) {
		this.table = table;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		table.adapter.setReverseLoad(scrollState == OnScrollListener.SCROLL_STATE_FLING);
		// Redraws on every scroll state change so visible rows pick up the new flag at once.
		table.adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
