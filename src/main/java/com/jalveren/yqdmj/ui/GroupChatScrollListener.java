/*
 * Records in chat.ready whether the group chat list is away from its newest row, which
 * GroupChatReceiver checks before auto-scrolling. It also pauses adapter image loading while the
 * list flings.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public final class GroupChatScrollListener implements OnScrollListener {

	final GroupChat chat;

	public GroupChatScrollListener(GroupChat chat) {
		super();
		this.chat = chat;
	}
	
	/**
	 * 监视滑动后状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			chat.adapter.setImageLoadPaused(true);
			chat.ready = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			chat.adapter.setImageLoadPaused(false);
			chat.ready = false;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			chat.adapter.setImageLoadPaused(false);
			chat.ready = true;
			break;
		default:
			break;
		}
		chat.adapter.notifyDataSetChanged();
	}

	/**
	 * 监视滑动状态
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is true only when the last row is in view. For example, first item 10 plus 5
		// visible equals 15 total, so ready becomes false.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			chat.ready = false;
		} else {
			chat.ready = true;
		}
	}

}
