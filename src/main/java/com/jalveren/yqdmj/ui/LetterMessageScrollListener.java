/*
 * Sets the letter adapter's image-load pause flag from the message list's scroll state and
 * refreshes the list after every state change.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;

public final class LetterMessageScrollListener implements AbsListView.OnScrollListener
{
	final LetterMessage letterMessageScroll;

	public LetterMessageScrollListener(LetterMessage letterMessage)
	{
		this.letterMessageScroll = letterMessage;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		// Only a fling pauses image loading; touch scrolling and idle both resume it, whereas the
		// invite grid also pauses during a touch scroll.
		case 2: // SCROLL_STATE_FLING
			letterMessageScroll.adapter.setImageLoadPaused(true);
			break;
		case 1: // SCROLL_STATE_TOUCH_SCROLL
			letterMessageScroll.adapter.setImageLoadPaused(false);
			break;
		case 0: // SCROLL_STATE_IDLE
			letterMessageScroll.adapter.setImageLoadPaused(false);
			break;
		}

		letterMessageScroll.adapter.notifyDataSetChanged();
	}
}
