/*
 * Passes every scroll event on to messageListView so the list's own scroll handling still runs,
 * and sets the adapter's high-res flag from the scroll state.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;

public final class MessageDetailScrollListener implements AbsListView.OnScrollListener
{
	final MessageDetail messageDetailScroll;

	public MessageDetailScrollListener(MessageDetail messageDetail)
	{
		messageDetailScroll = messageDetail;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		messageDetailScroll.messageListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		// High-res loading is on only during a fling and off for touch scroll and idle. The
		// adapter is refreshed before the state is passed on to the list.
		case 2: // SCROLL_STATE_FLING
			messageDetailScroll.adapter.setLoadHighRes(true);
			break;
		case 1: // SCROLL_STATE_TOUCH_SCROLL
			messageDetailScroll.adapter.setLoadHighRes(false);
			break;
		case 0: // SCROLL_STATE_IDLE
			messageDetailScroll.adapter.setLoadHighRes(false);
			break;
		}

		messageDetailScroll.adapter.notifyDataSetChanged();
		messageDetailScroll.messageListView.onScrollStateChanged(view, scrollState);
	}
}
