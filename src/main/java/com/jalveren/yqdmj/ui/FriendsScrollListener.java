/*
 * Switches FriendsMessage's messageAdapter between modes as the list scrolls. Force reload is true
 * only while the list flings after the finger lifts, and false while idle or dragged; the list is
 * redrawn after every state change.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;

//  列表滚动监听，负责处理列表滚动事件，
public final class FriendsScrollListener implements AbsListView.OnScrollListener {
	// 该监听器所属的Activity
	final FriendsMessage friendsMessage;

	// 构造方法
	public FriendsScrollListener(final FriendsMessage FriendsMessage) {
		friendsMessage = FriendsMessage;
	}

	@Override
	public final void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
	}

	// 滚动状态发生变化时触发，更新适配器状态并刷新列表
	@Override
	public final void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 停止滚动
			friendsMessage.messageAdapter.setForceReload(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 手指正在拖动屏幕
			friendsMessage.messageAdapter.setForceReload(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 手指已离开屏幕，列表仍在惯性滚动
			friendsMessage.messageAdapter.setForceReload(true);
			break;
		}
		// Runs after the switch for every state, including values the switch does not match, so
		// the adapter redraws with whatever force-reload setting it last received.
		friendsMessage.messageAdapter.notifyDataSetChanged();
	}
}
