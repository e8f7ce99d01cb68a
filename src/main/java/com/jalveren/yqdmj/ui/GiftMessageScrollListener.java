/*
 * Pauses the gift list adapter while the list flings and resumes it when the list is idle or
 * touch-scrolling. It then refreshes the adapter.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public final class GiftMessageScrollListener implements OnScrollListener {

	final GiftMessage gift;

	public GiftMessageScrollListener(GiftMessage gift) {
		super();
		this.gift = gift;
	}
	
	/**
	 * 监视滑动后状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			gift.giftAdapter.setPaused(true);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			gift.giftAdapter.setPaused(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			gift.giftAdapter.setPaused(false);
			break;
		default:
			break;
		}
		// This runs for every state, including unrecognised ones, so the adapter redraws with its
		// current paused flag.
		gift.giftAdapter.notifyDataSetChanged();
	}

	/**
	 * 监视滑动状态
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
